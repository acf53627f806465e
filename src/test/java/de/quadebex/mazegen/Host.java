/*
 * Test helper that boots the console host once, in a static initializer, and gives tests static
 * methods for it. Tests can send console lines, look up players, read and write blocks in the
 * overworld, scan a layer for a block, and read player messages and the server log. Every test in
 * the same JVM uses this one server, so players, blocks and event state carry over between test
 * classes.
 */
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
            // Console output goes to a null stream. Any failure is rethrown as
            // ExceptionInInitializerError, so Host fails to load and every test that uses it
            // errors.
            CONSOLE = new Main(new PrintStream(OutputStream.nullOutputStream()));
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    static MinecraftServer server() { return CONSOLE.server(); }

    static void run(String... lines) {
        // Lines run in the order given, each as if typed at the console. A line starting with a
        // player name runs as that player.
        for (String line : lines) CONSOLE.line(line);
    }

    static class_3222 player(String name) { return server().method_3760().getPlayer(name); }

    static boolean is(int x, int y, int z, class_2248 block) {
        return server().getOverworld().method_8320(new class_2338(x, y, z)).method_27852(block);
    }

    static void set(int x, int y, int z, class_2248 block) {
        server().getOverworld().method_8501(new class_2338(x, y, z), block.method_9564());
    }

    /** The first block of that kind in the layer y, row by row. */
    static class_2338 find(class_2248 block, int y, int x1, int z1, int x2, int z2) {
        // Scans z first, then x, so the match with the smallest z, then the smallest x, wins.
        // Returns null when the square holds none.
        for (int z = z1; z <= z2; z++) for (int x = x1; x <= x2; x++) if (is(x, y, z, block)) return new class_2338(x, y, z);
        return null;
    }

    static String lastMessage(String name) {
        var messages = player(name).messages;
        // Returns an empty string for a player with no messages, so assertions fail on comparison
        // instead of throwing.
        return messages.isEmpty() ? "" : messages.get(messages.size() - 1);
    }

    static boolean logged(String fragment) {
        return server().log.stream().anyMatch(line -> line.contains(fragment));
    }

    static void tp(String name, class_2338 pos) {
        // Builds a tp console line from the block position's integer coordinates.
        run("tp " + name + " " + pos.method_10263() + " " + pos.method_10264() + " " + pos.method_10260());
    }
}
