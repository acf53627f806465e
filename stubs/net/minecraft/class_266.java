// Stand-in for Minecraft's ScoreboardObjective (not the game): its name, display name and scores.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public final class class_266 {
    private final String name;
    private final class_2561 displayName;
    /**
     * Scores live on the objective here, keyed by holder name; in the game the scoreboard holds
     * them.
     */
    private final Map<String, Integer> scores = new LinkedHashMap<>();

    class_266(String name, class_2561 displayName) {
        this.name = name;
        this.displayName = displayName;
    }

    public String getName() { return name; }
    public Map<String, Integer> scores() { return scores; }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder(displayName.getString() + ":");
        scores.entrySet().stream().sorted(Map.Entry.<String, Integer>comparingByValue().reversed())
                .forEach(e -> out.append(' ').append(e.getKey()).append('=').append(e.getValue()));
        return out.toString();
    }
}
