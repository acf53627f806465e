// Stand-in for Minecraft's Items (not the game): the items the mod names.
package net.minecraft;

public final class class_1802 {
    private class_1802() {}

    /**
     * Only these five items exist in this stub.
     */
    public static final class_1792 field_19049 = register("lime_wool");
    public static final class_1792 field_19058 = register("red_wool");
    public static final class_1792 field_8871 = register("gray_stained_glass_pane");
    public static final class_1792 field_8529 = register("book");
    public static final class_1792 field_27070 = register("spyglass");

    private static class_1792 register(String id) {
        class_2960 key = class_2960.method_60655("minecraft", id);
        return class_2378.method_10230(class_7923.field_41178, key,
                new class_1792(new class_1792.class_1793().method_63686(class_5321.method_29179(class_7924.field_41197, key))));
    }

    static void bootstrap() {}
}
