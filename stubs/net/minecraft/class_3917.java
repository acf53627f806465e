// Stand-in for Minecraft's ScreenHandlerType (not the game).
package net.minecraft;

public final class class_3917<T extends class_1703> {
    public static final class_3917<class_1703> field_17326 = new class_3917<>();
}
