// Stand-in for Minecraft's SlotActionType (not the game).
package net.minecraft;

public enum class_1713 {
    PICKUP
}
