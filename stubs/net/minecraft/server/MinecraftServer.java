// Stand-in for Minecraft's dedicated server (not the game): one overworld, the players, the commands,
// the scoreboard, the tick counter and tasks queued for the end of a tick. Everything it prints
// also goes to its log.
package net.minecraft.server;

import java.io.PrintStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1297;
import net.minecraft.class_1542;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_269;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3324;

/**
 * Runs ticks for a single overworld: each tick raises the counter, removes each item that an
 * overworld player within one block on every axis accepts, ticks player effects, calls the
 * end-tick listeners, then drains tasks queued by execute, including any they queue.
 */
public class MinecraftServer {
    private final PrintStream out;
    public final List<String> log = new ArrayList<>();
    private final class_3218 overworld = new class_3218(this);
    private final class_3324 playerManager = new class_3324(this);
    private final class_2170 commandManager = new class_2170();
    private final class_269 scoreboard = new class_269();
    private final class_2168 console = new class_2168(this, null);
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private int ticks;

    public MinecraftServer(PrintStream out) {
        this.out = out;
    }

    public class_3218 getOverworld() { return overworld; }
    public class_3324 method_3760() { return playerManager; }
    public class_2170 method_3734() { return commandManager; }
    public class_2168 method_3739() { return console; }
    public int method_3780() { return ticks; }
    public class_269 method_3845() { return scoreboard; }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void log(String line) {
        log.add(line);
        out.println(line);
    }

    /** One tick: the counter, item pick-up, effects, the END_SERVER_TICK listeners, then queued tasks. */
    public void tick() {
        ticks++;
        for (Iterator<class_1297> it = overworld.entities().iterator(); it.hasNext(); ) {
            if (it.next() instanceof class_1542 item && pickUp(item)) it.remove();
        }
        for (class_3222 p : playerManager.method_14571()) p.tickEffects();
        for (ServerTickEvents.EndTick listener : ServerTickEvents.END_SERVER_TICK.listeners()) listener.onEndTick(this);
        while (!tasks.isEmpty()) tasks.poll().run();
    }

    private boolean pickUp(class_1542 item) {
        for (class_3222 p : playerManager.method_14571()) {
            if (p.method_51469() != overworld) continue;
            if (Math.abs(p.method_23317() - item.method_23317()) > 1 || Math.abs(p.method_23318() - item.method_23318()) > 1
                    || Math.abs(p.method_23321() - item.method_23321()) > 1) continue;
            if (p.method_7270(item.getStack())) return true;
        }
        return false;
    }
}
