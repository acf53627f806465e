// Stand-in for Minecraft's StatusEffects (not the game): the effects the mod applies.
package net.minecraft;

public final class class_1294 {
    private class_1294() {}

    public static final class_1291 field_5904 = new class_1291("speed");
    public static final class_1291 field_5909 = new class_1291("slowness");
    public static final class_1291 field_5919 = new class_1291("blindness");
}
