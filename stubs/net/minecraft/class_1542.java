// Stand-in for Minecraft's ItemEntity (not the game): a dropped stack that a player can pick up.
package net.minecraft;

import java.util.UUID;

public class class_1542 extends class_1297 {
    private final class_1799 stack;

    public class_1542(class_1937 world, double x, double y, double z, class_1799 stack) {
        super(UUID.randomUUID(), "Item", world, x, y, z);
        this.stack = stack;
    }

    public class_1799 getStack() { return stack; }
}
