// Stand-in for Minecraft's dedicated server start (not the game): loads the mod the way Fabric does
// (the "main" entrypoint of fabric.mod.json, onInitialize, then command registration) and reads
// console lines from standard input. Tests boot the mod through this same class.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import com.google.gson.JsonParser;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_1268;
import net.minecraft.class_1713;
import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2338;
import net.minecraft.class_3222;
import net.minecraft.class_8646;

public final class Main {
    private final MinecraftServer server;

    public Main(PrintStream out) throws ReflectiveOperationException, java.io.IOException {
        server = new MinecraftServer(out);
        try (Reader json = new InputStreamReader(Main.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            // Only the first "main" entrypoint, given as a plain class name, is loaded; Fabric
            // runs every listed entrypoint and also accepts object entries with an adapter.
            String entrypoint = JsonParser.parseReader(json).getAsJsonObject().getAsJsonObject("entrypoints")
                    .getAsJsonArray("main").get(0).getAsString();
            ((ModInitializer) Class.forName(entrypoint).getDeclaredConstructor().newInstance()).onInitialize();
        }
        for (CommandRegistrationCallback callback : CommandRegistrationCallback.EVENT.listeners()) {
            // The registry access is passed as null here, while Fabric hands each callback a real
            // one.
            callback.register(server.method_3734().method_9235(), null, class_2170.class_5364.DEDICATED);
        }
    }

    public MinecraftServer server() {
        return server;
    }

    public static void main(String[] args) throws Exception {
        Main main = new Main(new PrintStream(System.out, true, StandardCharsets.UTF_8));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) main.line(line);
    }

    /** One console line, as listed in the README. */
    public void line(String line) {
        String[] w = line.trim().split("\\s+");
        if (w[0].isEmpty() || w[0].startsWith("#")) return;
        if (w[0].startsWith("/")) {
            server.method_3734().run(server.method_3739(), line.trim());
            return;
        }
        switch (w[0]) {
            case "join" -> server.method_3760().join(w[1]);
            case "tick" -> {
                for (int i = w.length > 1 ? Integer.parseInt(w[1]) : 1; i > 0; i--) server.tick();
            }
            case "map" -> map(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]), Integer.parseInt(w[5]));
            default -> {
                boolean verb = w.length > 1 && switch (w[0]) { case "tp", "click", "use", "show" -> true; default -> false; };
                class_3222 p = server.method_3760().getPlayer(verb ? w[1] : w[0]);
                if (p == null) server.log("[server] unknown player or line: " + line);
                else if (!verb && w.length > 1 && w[1].startsWith("/")) server.method_3734().run(new class_2168(server, p), line.trim().substring(w[0].length()).trim());
                else if (w[0].equals("tp")) p.method_48105(p.method_51469(), coordinate(w[2]), Double.parseDouble(w[3]), coordinate(w[4]), java.util.Set.of(), p.method_36454(), p.method_36455(), false);
                else if (w[0].equals("click") && p.menu != null) p.menu.method_7593(Integer.parseInt(w[2]), 0, class_1713.PICKUP, p);
                else if (w[0].equals("use")) use(p);
                else if (w[0].equals("show")) show(p);
                else server.log("[server] unknown line: " + line);
            }
        }
    }

    /** A whole number stands for the middle of its block, as in the game's /tp. */
    private static double coordinate(String s) {
        return s.contains(".") ? Double.parseDouble(s) : Integer.parseInt(s) + 0.5;
    }

    private void use(class_3222 p) {
        class_1799 stack = p.method_5998(class_1268.MAIN_HAND);
        server.log("[" + p.method_5820() + "] use: "
                + (stack.isEmpty() ? "nothing in hand" : stack.getItem().method_7836(p.method_51469(), p, class_1268.MAIN_HAND)));
    }

    private void show(class_3222 p) {
        String name = "[" + p.method_5820() + "] ";
        server.log(name + "at " + String.format("%.1f %.1f %.1f", p.method_23317(), p.method_23318(), p.method_23321())
                + " yaw " + p.method_36454() + " | hand: " + p.method_5998(class_1268.MAIN_HAND));
        server.log(name + "effects: " + p.effects().values() + " | boss bars: " + p.bossBars);
        server.log(name + "title: " + p.title + " / " + p.subtitle + " | action bar: " + p.actionBar);
        server.log(name + p.menuText() + " | sidebar: " + server.method_3845().getObjectiveForSlot(class_8646.field_45157));
    }

    private void map(int x1, int z1, int x2, int z2, int y) {
        for (int z = z1; z <= z2; z++) {
            StringBuilder row = new StringBuilder();
            for (int x = x1; x <= x2; x++) row.append(server.getOverworld().method_8320(new class_2338(x, y, z)).getBlock().symbol());
            server.log(row.toString());
        }
    }
}
