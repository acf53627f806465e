package de.quadebex.mazegen;

import java.io.OutputStream;
import java.io.PrintStream;

import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_3222;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;

/** The mod booted once per test JVM through the stand-in console, as `mvn exec:java` boots it. */
final class Host {
    private Host() {}

    static final Main CONSOLE;

    static {
        try {
            CONSOLE = new Main(new PrintStream(OutputStream.nullOutputStream()));
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    static MinecraftServer server() { return CONSOLE.server(); }

    static void run(String... lines) {
        for (String line : lines) CONSOLE.line(line);
    }

    static class_3222 player(String name) { return server().method_3760().getPlayer(name); }

    static boolean is(int x, int y, int z, class_2248 block) {
        return server().getOverworld().method_8320(new class_2338(x, y, z)).method_27852(block);
    }

    static String lastMessage(String name) {
        var messages = player(name).messages;
        return messages.isEmpty() ? "" : messages.get(messages.size() - 1);
    }
}
