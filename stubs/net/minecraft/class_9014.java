// Stand-in for Minecraft's ScoreAccess (not the game).
package net.minecraft;

@FunctionalInterface
public interface class_9014 {
    void method_55410(int score);
}
