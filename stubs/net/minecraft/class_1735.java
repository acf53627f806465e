// Stand-in for Minecraft's Slot (not the game).
package net.minecraft;

public class class_1735 {
    private final class_1263 inventory;
    private final int index;

    public class_1735(class_1263 inventory, int index, int x, int y) {
        // The x and y positions are dropped; Minecraft's Slot stores them.
        this.inventory = inventory;
        this.index = index;
    }

    public class_1799 getStack() { return inventory.getStack(index); }
    public boolean method_7680(class_1799 stack) { return true; }
    public boolean method_7674(class_1657 player) { return true; }
}
