// Stand-in for Minecraft's Registry (not the game).
package net.minecraft;

public interface class_2378<T> {
    boolean method_10250(class_2960 id);

    T method_63535(class_2960 id);

    void add(class_2960 id, T entry);

    static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T entry) {
        registry.add(id, entry);
        return entry;
    }
}
