// Stand-in for Minecraft's Block (not the game): one default state and the character the console map draws.
package net.minecraft;

public class class_2248 {
    private final class_2680 defaultState = new class_2680(this);
    private final char symbol;

    public class_2248(char symbol) {
        this.symbol = symbol;
    }

    public final class_2680 method_9564() { return defaultState; }

    public char symbol() { return symbol; }
}
