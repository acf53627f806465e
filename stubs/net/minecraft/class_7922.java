// Stand-in for Minecraft's DefaultedRegistry (not the game): entries by id, the default one for a missing id.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public final class class_7922<T> implements class_2378<T> {
    private final Map<class_2960, T> entries = new LinkedHashMap<>();
    private final class_2960 defaultId;

    class_7922(String defaultId) {
        this.defaultId = class_2960.method_60654(defaultId);
    }

    @Override
    public boolean method_10250(class_2960 id) { return entries.containsKey(id); }

    @Override
    public T method_63535(class_2960 id) { return entries.getOrDefault(id, entries.get(defaultId)); }

    /**
     * A repeated id silently replaces the entry here; the game's registry rejects duplicate keys
     * and refuses additions once frozen.
     */
    @Override
    public void add(class_2960 id, T entry) { entries.put(id, entry); }

    public class_2960 getId(T entry) {
        for (Map.Entry<class_2960, T> e : entries.entrySet()) if (e.getValue() == entry) return e.getKey();
        return defaultId;
    }
}
