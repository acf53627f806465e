// Stand-in for Minecraft's NumberFormat (not the game).
package net.minecraft;

public interface class_9022 {
}
