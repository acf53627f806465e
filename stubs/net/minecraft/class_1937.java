// Stand-in for Minecraft's World (not the game): the blocks set into it (air everywhere else) and its entities.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.server.MinecraftServer;

public abstract class class_1937 {
    private final Map<class_2338, class_2680> blocks = new HashMap<>();
    private final List<class_1297> entities = new ArrayList<>();
    private final Random random = new Random();
    private final class_5321<class_1937> registryKey;

    protected class_1937(class_5321<class_1937> registryKey) {
        this.registryKey = registryKey;
    }

    public class_5321<class_1937> method_27983() { return registryKey; }
    public class_5819 method_8409() { return random::nextLong; }
    /**
     * This base class always returns null, while Minecraft's server-side world returns its server.
     */
    public MinecraftServer method_8503() { return null; }
    public boolean method_8608() { return false; }
    public List<class_1297> entities() { return entities; }

    public class_2680 method_8320(class_2338 pos) {
        return blocks.getOrDefault(pos, class_2246.field_10124.method_9564());
    }

    public boolean method_8501(class_2338 pos, class_2680 state) {
        return method_8652(pos, state, 3);
    }

    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        // Any position is accepted, the flags are ignored and true is always returned; Minecraft
        // returns false outside the world's height or when nothing changed.
        if (state.method_26215()) blocks.remove(pos);
        else blocks.put(pos, state);
        return true;
    }

    public boolean method_8649(class_1297 entity) {
        return entities.add(entity);
    }
}
