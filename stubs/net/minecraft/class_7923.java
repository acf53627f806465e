// Stand-in for Minecraft's Registries (not the game). Loading it fills the block and item registries,
// as the game's bootstrap does before any mod runs.
package net.minecraft;

public final class class_7923 {
    private class_7923() {}

    public static final class_7922<class_2248> field_41175 = new class_7922<>("minecraft:air");
    public static final class_7922<class_1792> field_41178 = new class_7922<>("minecraft:air");

    static {
        class_2246.bootstrap();
        class_1802.bootstrap();
    }
}
