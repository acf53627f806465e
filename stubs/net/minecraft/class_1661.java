// Stand-in for Minecraft's PlayerInventory (not the game): 36 slots, the selected one is the main hand.
package net.minecraft;

public class class_1661 extends class_1277 {
    public int selectedSlot = 0;

    public class_1661() {
        super(36);
    }

    public boolean insert(class_1799 stack) {
        for (int i = 0; i < method_5439(); i++) {
            if (getStack(i).isEmpty()) {
                method_5447(i, stack);
                return true;
            }
        }
        return false;
    }
}
