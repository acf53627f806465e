// Stand-in for Minecraft's ItemStack (not the game): an item, a count and its components.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799(null, 0);

    private final class_1792 item;
    private int count;
    private final Map<class_9331<?>, Object> components = new HashMap<>();

    public class_1799(class_1792 item) {
        this(item, 1);
    }

    public class_1799(class_1792 item, int count) {
        this.item = item;
        this.count = count;
    }

    /**
     * The empty stack gives null here, where Minecraft returns the air item for any empty stack.
     */
    public class_1792 getItem() { return item; }
    public boolean isEmpty() { return item == null || count <= 0; }
    public void method_7934(int amount) { count -= amount; }

    @SuppressWarnings("unchecked")
    public <T> T get(class_9331<T> type) { return (T) components.get(type); }

    @SuppressWarnings("unchecked")
    public <T> T method_57379(class_9331<T> type, T value) { return (T) components.put(type, value); }

    public class_1799 method_7972() {
        // An empty stack is copied as a new object here; Minecraft's copy returns the shared empty
        // stack.
        class_1799 copy = new class_1799(item, count);
        copy.components.putAll(components);
        return copy;
    }

    @Override
    public String toString() {
        if (isEmpty()) return "empty";
        class_2561 name = get(class_9334.field_49631);
        return count + " " + class_7923.field_41178.getId(item) + (name != null ? " \"" + name.getString() + "\"" : "");
    }
}
