// Stand-in for Minecraft's Blocks (not the game): the blocks the mod uses, each with its console map character.
package net.minecraft;

/**
 * Only these sixteen blocks are registered here, each with a map character the game's blocks lack;
 * the game registers every vanilla block with its settings.
 */
public final class class_2246 {
    private class_2246() {}

    public static final class_2248 field_10124 = register("air", '.');
    public static final class_2248 field_10056 = register("stone_bricks", '#');
    public static final class_2248 field_10360 = register("smooth_stone", '_');
    public static final class_2248 field_10028 = register("lime_wool", 'L');
    public static final class_2248 field_10170 = register("green_wool", 'G');
    public static final class_2248 field_10205 = register("gold_block", '$');
    public static final class_2248 field_10499 = register("barrier", 'X');
    public static final class_2248 field_10582 = register("heavy_weighted_pressure_plate", 'P');
    public static final class_2248 field_10043 = register("blue_carpet", 'b');
    public static final class_2248 field_10106 = register("black_carpet", 'k');
    public static final class_2248 field_10338 = register("green_carpet", 'g');
    public static final class_2248 field_10209 = register("light_gray_carpet", 'l');
    public static final class_2248 field_10290 = register("light_blue_carpet", 'c');
    public static final class_2248 field_10393 = register("pink_carpet", 'i');
    public static final class_2248 field_10510 = register("purple_carpet", 'p');
    public static final class_2248 field_10512 = register("yellow_carpet", 'y');

    private static class_2248 register(String id, char symbol) {
        return class_2378.method_10230(class_7923.field_41175, class_2960.method_60655("minecraft", id), new class_2248(symbol));
    }

    static void bootstrap() {}
}
