// Stand-in for Minecraft's BlockState (not the game).
package net.minecraft;

public final class class_2680 {
    private final class_2248 block;

    class_2680(class_2248 block) {
        this.block = block;
    }

    public class_2248 getBlock() { return block; }
    /**
     * Only plain air counts here, not the game's cave or void air.
     */
    public boolean method_26215() { return block == class_2246.field_10124; }
    public boolean method_27852(class_2248 other) { return block == other; }
}
