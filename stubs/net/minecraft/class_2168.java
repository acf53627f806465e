// Stand-in for Minecraft's ServerCommandSource (not the game): a player or the server console.
package net.minecraft;

import java.util.function.Supplier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.server.MinecraftServer;

public class class_2168 {
    private final MinecraftServer server;
    private final class_3222 player;

    public class_2168(MinecraftServer server, class_3222 player) {
        this.server = server;
        this.player = player;
    }

    public class_3222 method_9207() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    public MinecraftServer method_9211() { return server; }

    /** The console holds every level; a player holds its operator level. */
    public boolean method_9259(int level) { return player == null || player.method_5687(level); }

    public class_3218 method_9225() { return player != null ? player.method_51469() : server.getOverworld(); }

    /**
     * broadcastToOps is ignored and the feedback only reaches this source; Minecraft can also tell
     * other operators.
     */
    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) { method_9213(feedback.get()); }

    public void method_9213(class_2561 message) {
        // The error goes out as plain text; Minecraft colours it red.
        if (player != null) player.method_7353(message, false);
        else server.log("[server] " + message.getString());
    }
}
