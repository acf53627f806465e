// Stand-in for Minecraft's ClearTitleS2CPacket (not the game).
package net.minecraft;

public record class_5888(boolean reset) implements class_2596 {
}
