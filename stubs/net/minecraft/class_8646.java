// Stand-in for Minecraft's ScoreboardDisplaySlot (not the game): the sidebar.
package net.minecraft;

public enum class_8646 {
    field_45157
}
