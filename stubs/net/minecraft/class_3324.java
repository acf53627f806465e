// Stand-in for Minecraft's PlayerManager (not the game): the online players and broadcasts.
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.MinecraftServer;

public class class_3324 {
    private final MinecraftServer server;
    private final List<class_3222> players = new ArrayList<>();

    public class_3324(MinecraftServer server) {
        this.server = server;
    }

    public List<class_3222> method_14571() { return players; }

    public class_3222 method_14602(UUID uuid) {
        for (class_3222 p : players) if (p.method_5667().equals(uuid)) return p;
        return null;
    }

    /**
     * Matches the name case-sensitively; the game's lookup by name ignores case.
     */
    public class_3222 getPlayer(String name) {
        for (class_3222 p : players) if (p.method_5820().equals(name)) return p;
        return null;
    }

    /** A player connects at 0 64 0 in the overworld, with an offline-mode id from its name. */
    public class_3222 join(String name) {
        class_3222 online = getPlayer(name);
        if (online != null) return online;
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        class_3222 player = new class_3222(server, server.getOverworld(), new GameProfile(id, name));
        players.add(player);
        method_43514(class_2561.method_43470(name + " joined the game"), false);
        return player;
    }

    /**
     * Overlay broadcasts skip the server log here; the game logs every broadcast to the console.
     */
    public void method_43514(class_2561 message, boolean overlay) {
        if (!overlay) server.log("[all] " + message.getString());
        for (class_3222 p : players) p.receive(message, overlay);
    }
}
