// Stand-in for Minecraft's ServerWorld (not the game): the overworld of the stand-in server.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {
    private final MinecraftServer server;

    public class_3218(MinecraftServer server) {
        super(new class_5321<>(class_2960.method_60654("minecraft:dimension"), class_2960.method_60654("minecraft:overworld")));
        this.server = server;
    }

    @Override
    public MinecraftServer method_8503() { return server; }
}
