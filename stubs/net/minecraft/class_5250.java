// Stand-in for Minecraft's MutableText (not the game).
package net.minecraft;

public record class_5250(String string) implements class_2561 {
    @Override
    public String getString() {
        return string;
    }
}
