// Stand-in for Minecraft's Scoreboard (not the game): objectives, the display slots and scores by holder name.
package net.minecraft;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public class class_269 {
    private final Map<String, class_266> objectives = new HashMap<>();
    private final Map<class_8646, class_266> slots = new EnumMap<>(class_8646.class);

    public class_266 method_1170(String name) {
        return name == null ? null : objectives.get(name);
    }

    /**
     * Criterion, render type, auto-update flag and number format are ignored here; the game keeps
     * them on the objective.
     */
    public class_266 method_1168(String name, class_274 criterion, class_2561 displayName, class_274.class_275 renderType,
                                 boolean displayAutoUpdate, class_9022 numberFormat) {
        if (objectives.containsKey(name)) throw new IllegalArgumentException("An objective with the name '" + name + "' already exists");
        class_266 objective = new class_266(name, displayName);
        objectives.put(name, objective);
        return objective;
    }

    public void method_1194(class_266 objective) {
        objectives.remove(objective.getName());
        slots.values().removeIf(o -> o == objective);
    }

    public void method_1158(class_8646 slot, class_266 objective) {
        if (objective == null) slots.remove(slot);
        else slots.put(slot, objective);
    }

    public class_266 getObjectiveForSlot(class_8646 slot) {
        return slots.get(slot);
    }

    public class_9014 method_1180(class_9015 holder, class_266 objective) {
        return score -> objective.scores().put(holder.method_5820(), score);
    }
}
