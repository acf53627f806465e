// Stand-in for Minecraft's ScoreboardCriterion (not the game): the dummy criterion.
package net.minecraft;

public final class class_274 {
    public static final class_274 field_1468 = new class_274();

    private class_274() {}

    public enum class_275 {
        field_1472
    }
}
