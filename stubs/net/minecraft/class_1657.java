// Stand-in for Minecraft's PlayerEntity (not the game): profile, inventory and status effects.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.authlib.GameProfile;

public abstract class class_1657 extends class_1297 {
    private final GameProfile profile;
    private final class_1661 inventory = new class_1661();
    private final Map<class_1291, class_1293> effects = new LinkedHashMap<>();

    protected class_1657(class_1937 world, GameProfile profile) {
        super(profile.id(), profile.name(), world, 0.5, 64, 0.5);
        this.profile = profile;
    }

    public GameProfile method_7334() { return profile; }
    public class_1661 getInventory() { return inventory; }
    public Map<class_1291, class_1293> effects() { return effects; }

    public boolean method_7270(class_1799 stack) {
        // The whole stack object goes into the first empty slot, with no merging into matching
        // stacks and no change to its count, unlike Minecraft's insert.
        return inventory.insert(stack);
    }

    public class_1799 method_5998(class_1268 hand) {
        // The off hand always gives the empty stack here; in Minecraft it has its own slot.
        return hand == class_1268.MAIN_HAND ? inventory.getStack(inventory.selectedSlot) : class_1799.field_8037;
    }

    public boolean method_6092(class_1293 effect) {
        effects.put(effect.effect(), effect);
        return true;
    }

    public void tickEffects() {
        effects.values().removeIf(effect -> !effect.tick());
    }
}
