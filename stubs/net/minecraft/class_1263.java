// Stand-in for Minecraft's Inventory (not the game).
package net.minecraft;

public interface class_1263 {
    int method_5439();

    class_1799 getStack(int slot);

    void method_5447(int slot, class_1799 stack);
}
