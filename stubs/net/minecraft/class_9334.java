// Stand-in for Minecraft's DataComponentTypes (not the game): custom name and lore.
package net.minecraft;

public final class class_9334 {
    private class_9334() {}

    public static final class_9331<class_2561> field_49631 = new class_9331<>();
    public static final class_9331<class_9290> field_49632 = new class_9331<>();
}
