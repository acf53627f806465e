// Stand-in for Minecraft's ServerPlayNetworkHandler (not the game): hands each packet to its player.
package net.minecraft;

public class class_3244 {
    private final class_3222 player;

    class_3244(class_3222 player) {
        this.player = player;
    }

    public void method_14364(class_2596 packet) {
        player.onPacket(packet);
    }
}
