/*
 * Runs one maze race at a time as a phase machine driven by the server end-of-tick callback that
 * init registers. startRound takes the MazeEventState participants in the given world and creates
 * a Round in COUNTDOWN. onTick counts that down, and beginRound then builds one maze per player,
 * records start and deadline ticks and switches to RUNNING. tickRunning records finish times every
 * tick and calls endRound once everyone finished or the deadline passed; the Round stays stored as
 * ENDED so results remain readable. nextRoundAdvance then keeps the top half as participants and
 * turns the rest into spectators before the next startRound.
 */
package de.quadebex.mazegen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1259;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3213;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5888;
import net.minecraft.class_5903;
import net.minecraft.class_5904;
import net.minecraft.class_5905;
import net.minecraft.server.MinecraftServer;

/**
 * Runden-Logik:
 * - Countdown pro Spieler per vanilla Title
 * - dann Maze generieren, Teilnehmer teleportieren, Timer + Rangfolge
 * - Ergebnisliste auf Abruf
 * - naechste Runde: "erst die Haelfte" (Top 50% der aktuellen Teilnehmer steigt auf, Rest wird Zuschauer)
 */
public final class MazeRoundManager {

    /**
     * onTick only acts in COUNTDOWN and RUNNING; ENDED keeps the round's data but nothing ticks.
     */
    private enum Phase {
        COUNTDOWN,
        RUNNING,
        ENDED
    }

    /**
     * Per-round state; the single stored instance is replaced by every successful startRound.
     */
    private static final class Round {
        /**
         * Static, so round numbers start at 1 and keep rising across all rounds while the class
         * stays loaded.
         */
        private static int roundCounter = 1;

        final class_3218 world;
        final MinecraftServer server;

        final List<class_3222> players;
        /**
         * UUIDs in the order of players; the LinkedHashSet keeps that order, so unfinished players
         * are ranked by start order in resultsText and nextRoundAdvance.
         */
        final Set<UUID> activePlayers;

        final class_2338 center;
        final int w;
        final int h;
        final int corridor;
        final int margin;
        final int timeoutSec;
        final class_2680 wallState;
        final class_2680 floorState;
        final long seedBase;
        final int roundNumber;

        /**
         * Starts as ENDED; startRound sets COUNTDOWN right after construction.
         */
        Phase phase = Phase.ENDED;

        // countdown
        int countdownTicksRemaining = 0;

        // run
        long startTick = 0;
        /**
         * Set in beginRound to startTick + timeoutSec * 20; tickRunning ends the round once the
         * server tick reaches it.
         */
        long deadlineTick = 0;

        /**
         * Elapsed ticks since startTick for each finished player; having a key here is the
         * "finished" test used by the finish check and by both rankings.
         */
        final Map<UUID, Long> finishTicks = new HashMap<>();
        /**
         * Appended once per player when they finish, so its order is the finishers' ranking.
         */
        final List<UUID> finishOrder = new ArrayList<>();

        /**
         * Filled by generateAllMazes; tickRunning cannot finish a player without an entry here.
         */
        final Map<UUID, class_2338> endPosByPlayer = new HashMap<>();

        /**
         * Created in beginRound and set back to null in endRound.
         */
        class_3213 bossBar;

        Round(class_3218 world,
              MinecraftServer server,
              List<class_3222> players,
              class_2338 center,
              int w, int h,
              int corridor, int margin,
              int timeoutSec,
              class_2680 wallState,
              class_2680 floorState,
              long seedBase) {

            this.world = world;
            this.server = server;
            this.players = players;
            this.activePlayers = new LinkedHashSet<>();
            // A player listed twice collapses to one UUID here while players keeps both entries.
            for (class_3222 p : players) this.activePlayers.add(p.method_5667());

            this.center = center;
            this.w = w;
            this.h = h;
            this.corridor = corridor;
            this.margin = margin;
            this.timeoutSec = timeoutSec;

            this.wallState = wallState;
            this.floorState = floorState;
            this.seedBase = seedBase;
            this.roundNumber = roundCounter++;
        }

        /**
         * Lays out the mazes on a near-square grid centred on center, one slot per list index, and
         * moves each player to the start of their own maze. Seeds are seedBase + i, so a fixed
         * seedBase reproduces the same layouts, but reordering players changes who gets which one.
         */
        void generateAllMazes() {
            int n = players.size();

            // Footprint in blocks: one outer wall plus, per cell, corridor blocks and one wall;
            // w=10, corridor=2 gives 1+20+10 = 31.
            int totalW = 1 + w * corridor + w;
            int totalH = 1 + h * corridor + h;

            // Square slots sized to the larger side so every maze fits; with 31x31 and margin 5
            // the spacing is 36.
            int spacing = Math.max(totalW, totalH) + margin;

            // n=5 gives cols = ceil(2.24) = 3 and rows = ceil(5/3) = 2; indices 0..2 fill the
            // first row, 3..4 the second.
            int cols = (int) Math.ceil(Math.sqrt(n));
            int rows = (int) Math.ceil((double) n / cols);

            // Shifts the grid back by half its width so it is centred; cols 3 and spacing 36 give
            // startX = center x - 54.
            int startX = center.method_10263() - (cols * spacing) / 2;
            int startZ = center.method_10260() - (rows * spacing) / 2;

            for (int i = 0; i < n; i++) {
                class_3222 p = players.get(i);

                int gx = i % cols;
                int gz = i / cols;

                int originX = startX + gx * spacing;
                int originZ = startZ + gz * spacing;
                int baseY = center.method_10264();

                Maze maze = Maze.generateRecursiveBacktracker(w, h, seedBase + i);
                MazePlacer placer = new MazePlacer(world, originX, baseY, originZ, corridor, MazeGenMod.getDefaultWallHeight());
                placer.place(maze, wallState, floorState);

                class_2338 end = placer.getEndPos();
                endPosByPlayer.put(p.method_5667(), end);

                // Sets field_10205 under the end position and field_10582 on it; reachedEnd
                // measures against this same end position.
                world.method_8652(end.method_10074(), class_2246.field_10205.method_9564(), 3);
                world.method_8652(end, class_2246.field_10582.method_9564(), 3);

                class_2338 s = placer.getStartPos();
                // Targets the centre of the start block (+0.5 on x and z) and passes the player's
                // own method_36454 and method_36455 values.
                p.method_48105(world, s.method_10263() + 0.5, s.method_10264(), s.method_10260() + 0.5, Set.of(), p.method_36454(), p.method_36455(), false);
                p.method_7353(class_2561.method_43470("✅ Dein Maze ist bereit! Laufe zur Platte am Ende!"), false);
            }

            // waehrend des Rennens kein Join mehr
            MazeEventState.setJoinOpen(false);
        }

        /**
         * Ranking is finishers in finish order followed by unfinished active players in start
         * order; only the first 10 are listed. Names come from the online player list, and players
         * not found there are shown by their UUID string.
         */
        class_2561 resultsText() {
            StringBuilder sb = new StringBuilder();
            sb.append("📋 Runde ").append(roundNumber).append(" Ergebnisse: ");

            // Reihenfolge: fertig zuerst, dann DNF
            List<UUID> ranking = new ArrayList<>(finishOrder);
            for (UUID u : activePlayers) {
                if (!finishTicks.containsKey(u)) ranking.add(u);
            }

            for (int i = 0; i < ranking.size() && i < 10; i++) { // bis zu 10 anzeigen
                UUID u = ranking.get(i);
                class_3222 p = server.method_3760().method_14602(u);
                String name = p != null ? p.method_5477().getString() : u.toString();

                if (finishTicks.containsKey(u)) {
                    long ft = finishTicks.get(u);
                    sb.append("\n").append(i + 1).append(") ").append(name).append(" — ").append(formatTimeTicks(ft));
                } else {
                    sb.append("\n").append(i + 1).append(") ").append(name).append(" — DNF");
                }
            }

            int n = activePlayers.size();
            // Rounds up: n=5 gives 3 and n=1 gives 1; nextRoundAdvance uses the same formula, so
            // the hint matches what it does.
            int adv = (n + 1) / 2;
            sb.append("\n✅ Weiter: Top 50% = ").append(adv).append("/").append(n).append(" (nutze /maze round next)");
            return class_2561.method_43470(sb.toString());
        }
    }

    /**
     * Only one round exists; startRound overwrites it even during a countdown or a running race.
     */
    private static Round current = null;

    private MazeRoundManager() {}

    /**
     * Must be called once during mod setup; without it no round ever leaves COUNTDOWN, and a
     * second call would tick every round twice per server tick.
     */
    public static void init() {
        ServerTickEvents.END_SERVER_TICK.register(MazeRoundManager::onTick);
    }

    public static boolean hasRound() { return current != null; }
    public static boolean isRunning() { return current != null && current.phase == Phase.RUNNING; }

    /**
     * Nothing is built here; mazes are generated only when the countdown ends, and the size
     * arguments are stored without checks.
     */
    public static void startRound(class_3218 world,
                                  MinecraftServer server,
                                  int w, int h,
                                  int corridor, int margin,
                                  int timeoutSec,
                                  class_2680 wallState,
                                  class_2680 floorState,
                                  Long seedOverride) {

        // Teilnehmer = alle in der Welt mit aktuellem participant-set
        List<class_3222> players = participantsInWorld(world, server);
        // With no participants no Round is created, so any previous round stays current.
        if (players.isEmpty()) {
            server.method_3760().method_43514(class_2561.method_43470("⚠ Keine Teilnehmer! Öffne Join: /maze event open → /maze menu → Join"), false);
            return;
        }

        class_2338 center = MazeEventState.getCenter(world);
        // The first round fixes the centre at the first player's method_24515 position and stores
        // it, so later rounds reuse the same spot.
        if (center == null) {
            center = players.get(0).method_24515();
            MazeEventState.setCenter(world, center);
        }

        // A seedOverride makes the layouts repeatable; otherwise the seed is drawn from the
        // world's random source.
        long seedBase = (seedOverride != null) ? seedOverride : world.method_8409().method_43055();

        current = new Round(world, server, players, center, w, h, corridor, margin, timeoutSec, wallState, floorState, seedBase);

        server.method_3760().method_43514(class_2561.method_43470("🏁 Runde " + current.roundNumber + " startet! Teilnehmer: " + players.size()), false);

        // Countdown: Titles
        current.phase = Phase.COUNTDOWN;
        // 60 ticks: tickCountdown shows 3, 2 and 1 at 60, 40 and 20 remaining and starts the race
        // on its 60th call.
        current.countdownTicksRemaining = 60; // 3s
        for (class_3222 p : current.players) {
            p.field_13987.method_14364(new class_5905(0, 20, 0));
        }
    }

    public static class_2561 getResultsText() {
        if (current == null) return class_2561.method_43470("ℹ Keine Runde aktiv.");
        return current.resultsText();
    }

    /**
     * "Nur die Haelfte der Plaetze ist gesetzt": Top 50% der aktuellen Runde steigen auf, Rest wird Zuschauer.
     * Danach sollte ein neuer Start ausgeloest werden (z.B. /maze round start).
     */
    public static class_2561 nextRoundAdvance(MinecraftServer server) {
        // Only valid after ENDED; during COUNTDOWN or RUNNING nothing is changed.
        if (current == null) return class_2561.method_43470("ℹ Keine Runde aktiv.");
        if (current.phase == Phase.COUNTDOWN || current.phase == Phase.RUNNING) {
            return class_2561.method_43470("⛔ Runde läuft noch. Erst warten oder /maze round results nach Ende.");
        }

        // Ranking (fertig zuerst)
        List<UUID> ranking = new ArrayList<>(current.finishOrder);
        for (UUID u : current.activePlayers) {
            if (!current.finishTicks.containsKey(u)) ranking.add(u);
        }

        int n = current.activePlayers.size();
        // 7 players give 4 places; with 2 finishers, the next 2 places go to unfinished players in
        // start order.
        int advance = (n + 1) / 2;

        Set<UUID> next = new LinkedHashSet<>();
        // ranking normally has exactly n entries; min stops the loop at the end of the list if it
        // has fewer.
        for (int i = 0; i < Math.min(advance, ranking.size()); i++) next.add(ranking.get(i));

        // Zuschauer: alle Aktiven die nicht weiterkommen
        Set<UUID> spectators = new HashSet<>(current.activePlayers);
        // Every active player without a place becomes a spectator, whether they finished or not.
        spectators.removeAll(next);

        // Event-State: participants = next, spectators += spectators
        MazeEventState.setParticipants(next);
        Set<UUID> newSpecs = new HashSet<>(MazeEventState.getSpectators());
        newSpecs.addAll(spectators);
        MazeEventState.setSpectators(newSpecs);

        // Ausgeschiedene zum Zuschauen teleportieren
        for (class_3222 p : server.method_3760().method_14571()) {
            if (spectators.contains(p.method_5667())) {
                MazeGenMod.teleportToSpectate(p);
                p.method_7353(class_2561.method_43470("👀 Du bist ausgeschieden und jetzt Zuschauer."), false);
            }
        }

        // current bleibt ENDED bis zum naechsten Start.
        return class_2561.method_43470("✅ Weiter: " + next.size() + "/" + n + " (Top 50%). Nutze /maze round start ... für die nächste Runde.");
    }

    // ----------------- Tick / Phase Handling -----------------

    private static void onTick(MinecraftServer server) {
        if (current == null) return;

        // A round seen from another server instance is discarded instead of ticked.
        if (current.server != server) {
            // Runde gehoert zu einem anderen Server
            current = null;
            return;
        }

        if (current.phase == Phase.COUNTDOWN) {
            tickCountdown(server);
            return;
        }

        if (current.phase == Phase.RUNNING) {
            tickRunning(server);
            return;
        }
    }

    /**
     * The title check runs before the decrement, so 0 is never shown; the last title is "1" at 20
     * ticks left.
     */
    private static void tickCountdown(MinecraftServer server) {
        if (current == null) return;

        int ticksLeft = current.countdownTicksRemaining;

        // Jede Sekunde Title-Update
        if (ticksLeft % 20 == 0) {
            int sec = ticksLeft / 20;
            class_2561 title = class_2561.method_43470("🧩 Start in " + sec);
            for (class_3222 p : current.players) {
                p.field_13987.method_14364(new class_5904(title));
                p.field_13987.method_14364(new class_5903(class_2561.method_43470("Mach dich bereit!")));
            }
        }

        current.countdownTicksRemaining--;

        // Reaches 0 on the 60th call; the same tick sends class_5888(false) and builds the mazes.
        if (current.countdownTicksRemaining <= 0) {
            // Start: Title reset
            for (class_3222 p : current.players) {
                p.field_13987.method_14364(new class_5888(false));
            }
            beginRound(server);
        }
    }

    /**
     * Maze generation runs first, which also closes joining; startTick is read afterwards in the
     * same tick, so the timer starts when the mazes exist.
     */
    private static void beginRound(MinecraftServer server) {
        if (current == null) return;

        current.generateAllMazes();

        current.startTick = server.method_3780();
        // timeoutSec 180 gives a deadline 3600 ticks after start.
        current.deadlineTick = current.startTick + (long) current.timeoutSec * 20L;

        current.phase = Phase.RUNNING;

        // Bossbar erstellen
        current.bossBar = new class_3213(
                class_2561.method_43470("MazeRunners — Runde " + current.roundNumber),
                class_1259.class_1260.field_5780,
                class_1259.class_1261.field_5795
        );
        // Starts full; tickRunning lowers it to the remaining fraction of the time.
        current.bossBar.method_5408(1.0f);

        // Spieler + Zuschauer der gleichen World anhängen
        for (class_3222 p : server.method_3760().method_14571()) {
            // Only players already in the round's world as active players or spectators are added;
            // anyone arriving later never gets the bar.
            if (!p.method_51469().method_27983().equals(current.world.method_27983())) continue;
            if (current.activePlayers.contains(p.method_5667()) || MazeEventState.getSpectators().contains(p.method_5667())) {
                current.bossBar.method_14088(p);
            }
        }

        server.method_3760().method_43514(class_2561.method_43470("🚀 LOS! Timer läuft."), false);
    }

    private static void tickRunning(MinecraftServer server) {
        if (current == null) return;

        long now = server.method_3780();
        long elapsed = now - current.startTick;
        long total = (long) current.timeoutSec * 20L;
        // Clamped at 0 so the bar text shows 00:00 rather than negative time on the final tick.
        long remaining = Math.max(0L, current.deadlineTick - now);

        // timeoutSec 0 gives total 0, so the bar shows empty and, with the deadline equal to
        // startTick, the round ends on its first running tick.
        float pct = total <= 0 ? 0.0f : (float) remaining / total;

        if (current.bossBar != null) {
            current.bossBar.method_5408(Math.max(0.0f, Math.min(1.0f, pct)));
            current.bossBar.method_5413(class_2561.method_43470("MazeRunners — Runde " + current.roundNumber + " — " + formatTimeTicks(remaining) + " verbleibend"));
        }

        // Finish-Check jeden Tick, Update jede Sekunde
        boolean sendSecondUpdate = (now % 20L) == 0L;

        for (class_3222 p : server.method_3760().method_14571()) {
            UUID id = p.method_5667();
            if (!current.activePlayers.contains(id)) continue;
            if (!p.method_51469().method_27983().equals(current.world.method_27983())) continue;
            // Each player is recorded once; finished players are skipped, so they also stop
            // receiving the per-second line below.
            if (current.finishTicks.containsKey(id)) continue;

            class_2338 end = current.endPosByPlayer.get(id);
            // elapsed is ticks since startTick, so finish times and the result list share one
            // clock.
            if (end != null && reachedEnd(p, end)) {
                current.finishTicks.put(id, elapsed);
                current.finishOrder.add(id);

                p.method_7353(class_2561.method_43470("🏁 Fertig! Zeit: " + formatTimeTicks(elapsed)), false);
                server.method_3760().method_43514(class_2561.method_43470("✅ " + p.method_5477().getString() + " ist fertig! (" + current.finishOrder.size() + "/" + current.activePlayers.size() + ")"), false);
            }

            if (sendSecondUpdate) {
                // HUD Update jede Sekunde
                int finished = current.finishOrder.size();
                int totalPlayers = current.activePlayers.size();
                p.method_7353(class_2561.method_43470("⏱ " + formatTimeTicks(elapsed) + " | Fertig: " + finished + "/" + totalPlayers), true);
            }
        }

        // Spectators in the round's world get the same progress line once per second.
        if (sendSecondUpdate) {
            // Zuschauer bzgl. Fortschritt
            int finished = current.finishOrder.size();
            int totalPlayers = current.activePlayers.size();
            for (class_3222 p : server.method_3760().method_14571()) {
                if (!MazeEventState.getSpectators().contains(p.method_5667())) continue;
                if (!p.method_51469().method_27983().equals(current.world.method_27983())) continue;
                p.method_7353(class_2561.method_43470("⏱ " + formatTimeTicks(elapsed) + " | Fertig: " + finished + "/" + totalPlayers), true);
            }
        }

        // Rundenende
        if (current.finishOrder.size() >= current.activePlayers.size()) {
            // Checked before the deadline, so a last finish on the deadline tick reports all done;
            // active players who are offline cannot finish, so such a round only ends at the
            // deadline.
            endRound(server, "✅ Alle sind fertig!");
            return;
        }

        if (now >= current.deadlineTick) {
            endRound(server, "⏳ Zeit abgelaufen!");
            return;
        }
    }

    /**
     * Keeps current as ENDED so getResultsText and nextRoundAdvance still work afterwards.
     */
    private static void endRound(MinecraftServer server, String reason) {
        if (current == null) return;

        if (current.bossBar != null) {
            current.bossBar.method_14094();
            current.bossBar = null;
        }

        current.phase = Phase.ENDED;

        server.method_3760().method_43514(class_2561.method_43470(reason), false);
        server.method_3760().method_43514(current.resultsText(), false);

        // Hinweis: current bleibt bis zum naechsten Start erhalten (fuer Ergebnisse).
    }

    // ----------------- helpers -----------------

    private static boolean reachedEnd(class_3222 p, class_2338 end) {
        // Horizontal distance from the end block's centre must be at most 1.6 and height
        // difference at most 1.1; standing one block off on both x and z gives dist2 = 2.0 ≤ 2.56
        // and counts.
        double dx = p.method_23317() - (end.method_10263() + 0.5);
        double dz = p.method_23321() - (end.method_10260() + 0.5);
        double dy = Math.abs(p.method_23318() - end.method_10264());
        double dist2 = dx * dx + dz * dz;
        return dist2 <= (1.6 * 1.6) && dy <= 1.1;
    }

    /**
     * Players must be online, in this world and in the participant set; spectators are never
     * included.
     */
    private static List<class_3222> participantsInWorld(class_3218 world, MinecraftServer server) {
        List<class_3222> players = new ArrayList<>();
        for (class_3222 p : server.method_3760().method_14571()) {
            if (!p.method_51469().method_27983().equals(world.method_27983())) continue;
            if (!MazeEventState.getParticipants().contains(p.method_5667())) continue;
            players.add(p);
        }
        return players;
    }

    /**
     * 2450 ticks is 122 s and gives "02:02"; minutes are not capped, so 100 minutes or more show
     * three digits.
     */
    private static String formatTimeTicks(long ticks) {
        long sec = ticks / 20L;
        long min = sec / 60L;
        long rem = sec % 60L;
        return String.format("%02d:%02d", min, rem);
    }
}
