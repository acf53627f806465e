/*
 * Runs a four-stage knockout maze tournament on the server. prepare builds one arena per preset
 * (32, 16, 8, 4) side by side along x, each with a maze, a goal patch, start pads and carpet
 * traps, and records it as a Stage. startStage chooses the players, gives each a pad, teleports
 * them there and enters WAIT_READY. From then on the tick callback registered by init moves the
 * shared static state through COUNTDOWN to RUNNING, where it fires traps, records goal arrivals
 * with points, and ends the stage once half the active players finish or the deadline passes. Each
 * stage's qualified set is the player pool for the next startStage call, so prepare must run first
 * and the stages are played in order.
 */
package de.quadebex.mazegen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

public final class TournamentManagerV3 {

    private TournamentManagerV3() {}
    private static final int WALL_HEIGHT = 7;
    private static final int CORRIDOR = 2;
    private static final int GOAL_RADIUS = 3;
    private static final int GAP_BLOCKS = 50;  // 50 Blöcke zwischen Arenen
    /**
     * Compared directly with the method_10262 result between the player's feet position and the
     * assigned pad in isReady, whereas GOAL_RADIUS is squared before the same kind of comparison.
     */
    private static final int READY_RADIUS_SQ = 2; // 1.5^2 ~ 2.25 (wir nehmen 2 unten)
    /**
     * 1200 ticks, counted in readyWaitTicks; when reached, players who are not ready are dropped
     * and the countdown starts for the rest.
     */
    private static final int READY_TIMEOUT_TICKS = 20 * 60; // 60s
    /**
     * 60 ticks; onTick sends a countdown message whenever the count is a multiple of 20 (60, 40,
     * 20), giving 3, 2, 1.
     */
    private static final int COUNTDOWN_TICKS = 20 * 3;
    /**
     * The objective name shared by ensurePointsObjective and the scoreboard command in
     * finishPlayer.
     */
    private static final String OBJ_POINTS = "mazepoints";

    // -------------------------
    // State
    // -------------------------
    private enum State { IDLE, PREPARED, WAIT_READY, COUNTDOWN, RUNNING, STAGE_ENDED }
    private static State state = State.IDLE;

    /**
     * Set by prepare; the trap, goal and pad helpers all read it, so they only work after prepare
     * has run.
     */
    private static class_3218 world;
    private static class_2338 center;
    private static long baseSeed = 0;

    private static int currentStage = 0;
    /**
     * Keyed by preset size (32/16/8/4), not by build order; startStage, onTick and nextStage look
     * stages up by that size.
     */
    private static final Map<Integer, Stage> stages = new HashMap<>();

    /**
     * Refilled from the participant list on every startStage; for preset 32 it is the whole player
     * pool.
     */
    private static final Set<UUID> joined = new HashSet<>();
    /**
     * Players of the current stage; also the divisor for the half-finish rule and the pool the
     * swap trap picks from.
     */
    private static final Set<UUID> active = new HashSet<>();
    /**
     * Arrival order; the first ceil(active/2) entries become qualified when the stage ends.
     */
    private static final List<UUID> finishOrder = new ArrayList<>();
    /**
     * Presence of a key marks a player as finished, so the goal check in RUNNING skips them on
     * later ticks.
     */
    private static final Map<UUID, Integer> finishTick = new HashMap<>();
    /**
     * Filled only at stage end and consumed by the next startStage, which clears it after copying.
     */
    private static final Set<UUID> qualified = new HashSet<>();

    /**
     * A player without an entry can never count as ready, so they are dropped at the ready
     * timeout.
     */
    private static final Map<UUID, class_2338> assignedPad = new HashMap<>();
    private static int countdownTicks = 0;

    private static int startTick = 0;
    private static int timeoutSeconds = 600;
    /**
     * Zero means no deadline is armed; it is set only at GO, so the RUNNING timeout check cannot
     * fire earlier.
     */
    private static int deadlineTick = 0;

    /**
     * Reset on each startStage and again after a timeout purge.
     */
    private static int readyWaitTicks = 0;
    /**
     * originX/Y/Z is the corner passed to MazePlacer, totalW/totalH come from the placer, and
     * startPads is in the perimeter order built by computeStartPads.
     */
    public record Stage(int preset, int originX, int originY, int originZ, int totalW, int totalH,
                        class_2338 goalPos, List<class_2338> startPads) {

        public class_2338 spectatorPos() {
            // 15 blocks above the goal.
            return goalPos.method_10086(15);
        }
    }

    public static void init() {
        // All stage progress happens in onTick, so nothing after startStage advances unless this
        // has been called.
        ServerTickEvents.END_SERVER_TICK.register(TournamentManagerV3::onTick);
    }

    /**
     * True in every state but IDLE, including after a stage has ended; stop sets IDLE again while
     * the built stages stay in the map.
     */
    public static boolean isPrepared() { return state != State.IDLE; }

    /**
     * Returns null for a preset that prepare has not built.
     */
    public static Stage getStage(int preset) { return stages.get(preset); }

    // -------------------------
    // Prepare: builds 4 arenas with 50-block gaps
    // -------------------------
    public static void prepare(class_2168 source, Long seed) {
        MinecraftServer server = source.method_9211();
        world = source.method_9225();

        // Center resolution falls back in order: the stored event center, the executing player's
        // feet position, then (0, 64, 0) if that lookup throws.
        center = MazeEventState.getCenter(world);
        if (center == null) {
            // fallback: player pos
            try {
                center = source.method_9207().method_24515();
            } catch (Exception e) {
                center = new class_2338(0, 64, 0);
            }
            // Storing the fallback means later prepare calls reuse the same center instead of
            // following the player.
            MazeEventState.setCenter(world, center);
        }

        // Stage i is generated with baseSeed + i, so passing the same seed gives the same maze and
        // trap seeds for every stage.
        baseSeed = (seed != null) ? seed : world.method_8409().method_43055();
        stages.clear();
        // State stays IDLE while building, so onTick only runs spectator handling until PREPARED
        // is set below.
        state = State.IDLE;

        // Build order matters: the 32 arena sits at the center and each later one is placed
        // further along +x.
        int[] presets = {32, 16, 8, 4};
        int x = center.method_10263();
        int y = center.method_10264();
        int z = center.method_10260();

        class_2680 wall = class_2246.field_10056.method_9564();
        class_2680 floor = class_2246.field_10360.method_9564();

        for (int i = 0; i < presets.length; i++) {
            int preset = presets[i];
            // Maze size in cells: 80 for 32, 60 for 16, 45 for 8, 35 for 4.
            int cells = cellsForPreset(preset);
            long stageSeed = baseSeed + i;

            Maze maze = Maze.generateRecursiveBacktracker(cells, cells, stageSeed);
            MazePlacer placer = new MazePlacer(world, x, y, z, CORRIDOR, WALL_HEIGHT);
            placer.place(maze, wall, floor);

            int tw = placer.getTotalWidthBlocks();
            int th = placer.getTotalHeightBlocks();

            // goal center = maze center-ish; players win by entering the goal zone
            class_2338 goal = new class_2338(x + (tw / 2), y, z + (th / 2));
            // The goal sits at half the block width and depth from the origin, e.g. tw = 100 puts
            // it at x + 50.
            placeGoal(goal, y);

            // start pads around perimeter (assigned on start command)
            List<class_2338> pads = computeStartPads(preset, x, y, z, tw, th);
            // Pads are laid before traps, so the 3x3 pad areas are already floor with air above
            // when scatterTraps runs.
            markPads(pads, y);

            // Traps: zufällige Teppich-Fallen auf dem Labyrinth-Boden
            scatterTraps(x, y, z, tw, th, stageSeed);

            Stage st = new Stage(preset, x, y, z, tw, th, goal, pads);
            stages.put(preset, st);

            // Advancing by the full width plus the gap keeps arenas from overlapping on x; y and z
            // stay at the center's values.
            x = x + tw + GAP_BLOCKS; // next stage furthest away by construction
        }

        state = State.PREPARED;
        server.method_3760().method_43514(class_2561.method_43470("\u2705 Tournament vorbereitet (32/16/8/4). Abstand: " + GAP_BLOCKS + " Bl\u00f6cke. Seed=" + baseSeed), false);

        // Runs on every prepare; if the command fails, exec swallows the exception.
        ensurePointsObjective(server);
    }

    // -------------------------
    // Start stage
    // -------------------------
    public static void startStage(class_2168 source, int preset) {
        MinecraftServer server = source.method_9211();
        // Only checks for IDLE, so a start is accepted in any other state, even while another
        // stage is running.
        if (state == State.IDLE) {
            source.method_9213(class_2561.method_43470("\u26d4 Erst /maze tournament prepare ausf\u00fchren."));
            return;
        }
        Stage st = stages.get(preset);
        if (st == null) {
            source.method_9213(class_2561.method_43470("\u26d4 Stage nicht vorbereitet: " + preset));
            return;
        }

        joined.clear();
        joined.addAll(MazeEventState.getParticipants());

        // determine who plays
        Set<UUID> toPlay = new HashSet<>();
        // Only the 32 stage takes all participants; every other preset needs a non-empty qualified
        // set, which exists only after a previous stage ended with finishers.
        if (preset == 32) {
            toPlay.addAll(joined);
        } else {
            if (qualified.isEmpty()) {
                source.method_9213(class_2561.method_43470("\u26d4 Keine Qualifizierten vorhanden. Starte zuerst die vorherige Stage oder pr\u00fcfe /maze tournament status."));
                return;
            }
            toPlay.addAll(qualified);
        }
        // Only a start that is not refused starts the timer; later stages keep its start time.
        TournamentTimerManager.startTournament(server, MazeEventState.getParticipants());

        // limit to preset size
        List<UUID> list = new ArrayList<>(toPlay);
        // toPlay is a HashSet, so when there are more players than the preset, which ones are cut
        // is not predictable.
        if (list.size() > preset) list = list.subList(0, preset);

        active.clear();
        active.addAll(list);

        finishOrder.clear();
        finishTick.clear();
        assignedPad.clear();
        // Cleared after being copied into toPlay, so restarting the same non-32 stage is refused
        // until another stage produces qualifiers.
        qualified.clear();

        currentStage = preset;

        // assign pads
        List<class_2338> pads = st.startPads();
        // Players are paired with pads by list position; pads can repeat when the perimeter has
        // fewer points than the preset.
        for (int i = 0; i < list.size() && i < pads.size(); i++) {
            assignedPad.put(list.get(i), pads.get(i));
        }

        // teleport to assigned pad
        for (UUID u : active) {
            class_3222 p = server.method_3760().method_14602(u);
            // Offline players stay in active; they never count as ready and are dropped when the
            // ready timeout purges.
            if (p == null) continue;
            class_2338 pad = assignedPad.get(u);
            if (pad == null) continue;

            teleport(p, world, pad);
            p.method_7353(class_2561.method_43470("\ud83d\udfe9 Deine Startposition f\u00fcr Stage " + preset + " ist markiert (Lime Wool)."), false);
        }

        // spectators teleport to stage
        AdvancedSpectateManager.teleportSpectatorsToStage(server, preset);

        // wait for ready
        readyWaitTicks = 0;
        // From here the tick loop takes over; the ready check needs every active player on their
        // pad.
        state = State.WAIT_READY;
        server.method_3760().method_43514(class_2561.method_43470("\ud83d\udea6 Stage " + preset + " bereit. Warte bis alle am Start stehen..."), false);

        // prepare timeout start after GO
        timeoutSeconds = 10 * 60;
        // Cleared so a deadline left from an earlier stage cannot end this one during the wait or
        // countdown.
        deadlineTick = 0;
    }

    public static void stop(class_2168 source) {
        // The built stages, center and trap maps are kept, but startStage refuses while IDLE, so
        // prepare must run again.
        state = State.IDLE;
        active.clear();
        finishOrder.clear();
        finishTick.clear();
        qualified.clear();
        assignedPad.clear();
        AdvancedSpectateManager.clearAllFollows();
        source.method_9226(() -> class_2561.method_43470("\ud83d\uded1 Tournament gestoppt."), false);
    }

    public static void status(class_2168 source) {
        MinecraftServer server = source.method_9211();
        source.method_9226(() -> class_2561.method_43470("\u2139 Tournament State=" + state
                + " | preparedStages=" + stages.keySet()
                + " | currentStage=" + currentStage
                + " | active=" + active.size()
                + " | finished=" + finishOrder.size()
                + " | qualified=" + qualified.size()), false);

        // The ready count is meaningful only while waiting, since assignedPad is cleared on stop.
        if (state == State.WAIT_READY) {
            int ready = countReady(server);
            source.method_9226(() -> class_2561.method_43470("\ud83d\udea6 Ready: " + ready + "/" + active.size() + " (Timeout " + (READY_TIMEOUT_TICKS/20) + "s)"), false);
        }
        source.method_9226(TournamentTimerManager::top3Text, false);
    }

    // -------------------------
    // Tick logic
    // -------------------------
    private static void onTick(MinecraftServer server) {
        if (state == State.IDLE) {
            // Spectator handling runs on every tick whatever the state; the remaining branches
            // need a prepared tournament.
            AdvancedSpectateManager.tick(server);
            return;
        }

        AdvancedSpectateManager.tick(server);

        if (state == State.WAIT_READY) {
            // Incremented before the checks, so the timeout fires on the 1200th waiting tick.
            readyWaitTicks++;
            int ready = countReady(server);
            // The size check stops an empty active set from starting a countdown; it waits for the
            // timeout, which then ends the stage.
            if (ready >= active.size() && active.size() > 0) {
                // all ready -> countdown
                countdownTicks = COUNTDOWN_TICKS;
                state = State.COUNTDOWN;
                sendTitleToActive(server, class_2561.method_43470("\ud83e\udde9 Stage " + currentStage), class_2561.method_43470("Start in 3..."));
                return;
            }

            if (readyWaitTicks >= READY_TIMEOUT_TICKS) {
                // remove non-ready
                List<UUID> remove = new ArrayList<>();
                // Non-ready players are collected first and removed afterwards, because removing
                // from active while iterating it would fail.
                for (UUID u : active) {
                    if (!isReady(server, u)) remove.add(u);
                }
                for (UUID u : remove) {
                    active.remove(u);
                    assignedPad.remove(u);
                    class_3222 p = server.method_3760().method_14602(u);
                    if (p != null) p.method_7353(class_2561.method_43470("\u26d4 Nicht ready -> disqualifiziert."), false);
                }
                // Resetting matters only when nobody is left; otherwise the state leaves
                // WAIT_READY right away.
                readyWaitTicks = 0;
                if (active.isEmpty()) {
                    state = State.STAGE_ENDED;
                    server.method_3760().method_43514(class_2561.method_43470("\u26a0 Niemand ready. Stage abgebrochen."), false);
                } else {
                    countdownTicks = COUNTDOWN_TICKS;
                    state = State.COUNTDOWN;
                    sendTitleToActive(server, class_2561.method_43470("\ud83e\udde9 Stage " + currentStage), class_2561.method_43470("Start in 3..."));
                }
            }
            return;
        }

        if (state == State.COUNTDOWN) {
            // Rounds up to whole seconds; with 60 ticks this sends "Start in 3" at 60, "2" at 40
            // and "1" at 20, so "Start in 3" arrives twice counting the message sent on entry.
            int sec = (countdownTicks + 19) / 20; // ceil
            if (sec != 0 && (countdownTicks % 20 == 0)) {
                sendTitleToActive(server, class_2561.method_43470("\ud83e\udde9 Stage " + currentStage), class_2561.method_43470("Start in " + sec + "..."));
            }
            countdownTicks--;
            // After the message at 20 the count runs down to 0 on the 20th following tick, so GO
            // comes 60 ticks after the countdown began.
            if (countdownTicks <= 0) {
                // GO
                sendTitleToActive(server, class_2561.method_43470("GO!"), class_2561.method_43473());
                state = State.RUNNING;
                startTick = server.method_3780();
                // With timeoutSeconds at 600 the deadline is 12000 ticks after GO.
                deadlineTick = startTick + timeoutSeconds * 20;
            }
            return;
        }

        if (state == State.RUNNING) {
            Stage st = stages.get(currentStage);
            if (st == null) return;

            int now = server.method_3780();

            // check finishes
            for (UUID u : new ArrayList<>(active)) {
                class_3222 p = server.method_3760().method_14602(u);
                if (p == null) continue;

                // Teppich-Fallen an den Füßen des Spielers
                handleTrapFields(p, now);

                if (finishTick.containsKey(u)) continue;

                class_2338 pos = p.method_24515();
                if (isOnGoal(pos, st.goalPos())) {
                    finishPlayer(server, p, now);
                }
            }

            // enough finishers -> stage ends
            int need = (int) Math.ceil(active.size() / 2.0);
            // need is ceil(active/2): 5 active need 3 finishers, 4 need 2, 1 needs 1; an empty
            // active set gives 0 and never ends here.
            if (need > 0 && finishOrder.size() >= need) {
                qualified.clear();
                for (int i = 0; i < need && i < finishOrder.size(); i++) qualified.add(finishOrder.get(i));

                state = State.STAGE_ENDED;
                server.method_3760().method_43514(class_2561.method_43470("\u2705 Stage " + currentStage + " beendet! Qualifiziert: " + qualified.size() + "/" + active.size()), false);
                server.method_3760().method_43514(class_2561.method_43470("\u27a1 Starte n\u00e4chste Stage mit: /maze tournament start " + nextStage(currentStage)), false);
                int ns = nextStage(currentStage);
                // nextStage(4) returns 4, so after the last stage spectators are sent back to the
                // 4 arena.
                if (stages.containsKey(ns)) AdvancedSpectateManager.teleportSpectatorsToStage(server, ns);
            }
            // timeout?
            if (deadlineTick > 0 && now >= deadlineTick) {
                // On timeout fewer than need2 players may have finished, so qualified may hold
                // fewer, or none, which makes the next non-32 start refuse.
                int need2 = (int) Math.ceil(active.size() / 2.0);
                qualified.clear();
                for (int i = 0; i < need2 && i < finishOrder.size(); i++) qualified.add(finishOrder.get(i));

                state = State.STAGE_ENDED;
                server.method_3760().method_43514(class_2561.method_43470("\u23f1 Zeit abgelaufen! Stage " + currentStage + " beendet."), false);
                server.method_3760().method_43514(class_2561.method_43470("\u27a1 Starte n\u00e4chste Stage mit: /maze tournament start " + nextStage(currentStage)), false);
            }
        }
    }

    private static void finishPlayer(MinecraftServer server, class_3222 p, int nowTick) {
        UUID u = p.method_5667();
        // Both records are written before scoring, so place equals the player's 1-based position
        // in finishOrder.
        finishTick.put(u, nowTick);
        finishOrder.add(u);

        int place = finishOrder.size();
        // Ticks since GO turned into whole seconds, e.g. 1250 ticks gives 62 s, shown as "01:02".
        int elapsedSec = Math.max(0, (nowTick - startTick) / 20);
        String mmss = String.format("%02d:%02d", elapsedSec / 60, elapsedSec % 60);

        p.method_7353(class_2561.method_43470("\ud83c\udfc1 FINISH! Platz #" + place + " | Zeit " + mmss), false);
        TournamentTimerManager.finishForPlayer(p);
        server.method_3760().method_43514(class_2561.method_43470("\ud83c\udfc1 " + p.method_5477().getString() + " ist fertig! Platz #" + place + " (" + mmss + ")"), false);

        // points: 1st gets 10, 2nd 9 ... 10th gets 1
        int pts = Math.max(0, 11 - place);
        // Points are 11 - place: 1st gets 10, 10th gets 1, 11th and later get nothing and no
        // command runs.
        if (pts > 0) {
            // The player name is quoted inside the command text and added to the objective created
            // by ensurePointsObjective.
            exec(server, "scoreboard players add \"" + p.method_5477().getString() + "\" " + OBJ_POINTS + " " + pts);
            p.method_7353(class_2561.method_43470("\u2b50 +" + pts + " Punkte"), false);
        }
    }
    /**
     * Per player, the tick before which no trap fires; every trap sets it 20 ticks ahead. Neither
     * map is cleared by stop or startStage.
     */
    private static final Map<UUID, Integer> trapCooldownUntilTick = new HashMap<>();
    private static final Map<UUID, class_2338> lastTrapPos = new HashMap<>();

    private static void handleTrapFields(class_3222 p, int nowTick) {
        UUID u = p.method_5667();

        // nur wenn Spieler sich bewegt oder zumindest andere Position hat
        class_2338 underPos = p.method_24515(); // Teppich liegt auf Fußhöhe, im Block der Füße
        // Traps fire only when the player's feet block changes. The position is stored even
        // during cooldown, so standing still on a carpet never triggers it again.
        class_2338 last = lastTrapPos.get(u);
        if (last != null && last.equals(underPos)) return;
        lastTrapPos.put(u, underPos);

        // cooldown gegen Spam
        Integer cd = trapCooldownUntilTick.get(u);
        // A move during cooldown is still stored above, so a carpet entered during cooldown fires
        // only after the player steps onto another block.
        if (cd != null && nowTick < cd) return;

        // The carpet itself is read, not the block below it, because scatterTraps places carpets
        // in the air layer at floor height.
        class_2680 under = world.method_8320(underPos);

        // The arena's own carpets from scatterTraps: yellow, light blue, purple, and pink specials.
        if (under.method_27852(class_2246.field_10512)) {
            // Each effect trap applies a potion effect: field_5904 for 240 ticks at amplifier 1,
            // then field_5919 for 300 ticks at amplifier 0 and field_5909 for 300 ticks at
            // amplifier 1.
            p.method_6092(new class_1293(class_1294.field_5904, 20 * 12, 1, true, true, true));
            trapCooldownUntilTick.put(u, nowTick + 20);

        } else if (under.method_27852(class_2246.field_10290)) {
            p.method_6092(new class_1293(class_1294.field_5919, 20 * 15, 0, true, true, true));
            trapCooldownUntilTick.put(u, nowTick + 20);

        } else if (under.method_27852(class_2246.field_10510)) {
            p.method_6092(new class_1293(class_1294.field_5909, 20 * 15, 1, true, true, true));
            trapCooldownUntilTick.put(u, nowTick + 20);

        } else if (under.method_27852(class_2246.field_10393)) {
            // The cooldown is set even when the swap does nothing because no other player is
            // available or online.
            swapWithRandomOther(world.method_8503(), p);
            trapCooldownUntilTick.put(u, nowTick + 20);
        }
    }

    private static void swapWithRandomOther(MinecraftServer server, class_3222 p) {
        // Drawn from active, so finished players can also be swapped.
        List<UUID> others = new ArrayList<>(active);
        others.remove(p.method_5667());
        if (others.isEmpty()) return;

        // trapRand is unseeded, so swap partners differ between runs, unlike trap placement, which
        // follows the stage seed.
        UUID o = others.get(trapRand.nextInt(others.size()));
        class_3222 q = server.method_3760().method_14602(o);
        if (q == null) return;

        // Both positions are read before either teleport, otherwise the second teleport would use
        // the already-moved position.
        class_2338 pPos = p.method_24515();
        class_2338 qPos = q.method_24515();

        teleport(p, world, qPos);
        teleport(q, world, pPos);
        // q was put onto the carpet, it did not step onto it: no swap back
        lastTrapPos.put(o, pPos);

        server.method_3760().method_43514(
                class_2561.method_43470("\ud83c\udf00 Chaos! " + p.method_5477().getString() + " und " + q.method_5477().getString() + " wurden vertauscht!"),
                false
        );
    }
    /**
     * Shared by all arenas and used only to pick swap partners.
     */
    private static final Random trapRand = new Random();

    private static void scatterTraps(int ox, int y, int oz, int tw, int th, long seed) {
        // Derived from the stage seed, so the same seed and the same maze give the same trap
        // layout.
        Random r = new Random(seed ^ 0x5f3759dfL);

        int area = tw * th;
        // One trap attempt per 120 blocks of area with a floor of 60, e.g. area 24000 gives 200
        // and area 6000 gives 60.
        int count = Math.max(60, area / 120);  // ca 1 Trap pro 120 Blöcke, mindestens 60

        // Caps how many field_10393 swap carpets the main loop places; any shortfall is placed by
        // the loop after it.
        int pinkLeft = 6;

        for (int i = 0; i < count; i++) {
            // x lands between ox + 2 and ox + tw - 3, keeping traps off the outer two blocks;
            // Math.max keeps nextInt valid for tiny arenas.
            int x = ox + 2 + r.nextInt(Math.max(1, tw - 4));
            int z = oz + 2 + r.nextInt(Math.max(1, th - 4));

            class_2338 pos = new class_2338(x, y, z);
            // A carpet goes only where this cell is air and the cell below is not.
            // Rejected picks are skipped, not retried, so fewer than count traps may be placed.
            if (!world.method_8320(pos).method_26215()) continue;
            if (world.method_8320(pos.method_10074()).method_26215()) continue;

            // t 0 to 44 gives field_10512, 45 to 74 field_10290 and 75 to 99 field_10510, except
            // that 97 to 99 give field_10393 while any are left.
            int t = r.nextInt(100);
            class_2680 carpet;
            if (pinkLeft > 0 && t >= 97) { carpet = class_2246.field_10393.method_9564(); pinkLeft--; }
            else if (t < 45) carpet = class_2246.field_10512.method_9564();
            else if (t < 75) carpet = class_2246.field_10290.method_9564();
            else            carpet = class_2246.field_10510.method_9564();

            world.method_8501(pos, carpet);

            // kleine Patches statt einzelbloecke:
            boolean alongX = r.nextBoolean();
            class_2338 pos2 = alongX ? pos.method_10078() : pos.method_10072();
            // The second carpet is placed only inside the arena's outer edge and only on air above
            // a solid block, same as the first.
            if (pos2.method_10263() < ox + tw - 1 && pos2.method_10260() < oz + th - 1) {
                if (world.method_8320(pos2).method_26215() && !world.method_8320(pos2.method_10074()).method_26215()) {
                    world.method_8501(pos2, carpet);
                }
            }
        }

        // Places the remaining field_10393 carpets with up to 200 random tries each; a carpet
        // whose tries all fail is not placed.
        for (int k = 0; k < pinkLeft; k++) {
            int tries = 0;
            while (tries++ < 200) {
                int x = ox + 2 + r.nextInt(Math.max(1, tw - 4));
                int z = oz + 2 + r.nextInt(Math.max(1, th - 4));
                class_2338 pos = new class_2338(x, y, z);

                if (!world.method_8320(pos).method_26215()) continue;
                if (world.method_8320(pos.method_10074()).method_26215()) continue;

                world.method_8501(pos, class_2246.field_10393.method_9564());

                class_2338 pos2 = r.nextBoolean() ? pos.method_10078() : pos.method_10072();
                if (world.method_8320(pos2).method_26215() && !world.method_8320(pos2.method_10074()).method_26215()) {
                    world.method_8501(pos2, class_2246.field_10393.method_9564());
                }
                // Leaves the retry loop after one successful placement, so each remaining carpet
                // is placed once.
                break;
            }
        }
    }
    // -------------------------
    // Helpers
    // -------------------------
    private static int nextStage(int preset) {
        // The last stage maps to itself, so the "next stage" hint after the 4 stage also says 4.
        if (preset >= 32) return 16;
        if (preset >= 16) return 8;
        if (preset >= 8) return 4;
        return 4;
    }

    private static int cellsForPreset(int preset) {
        if (preset >= 32) return 80;
        if (preset >= 16) return 60;
        if (preset >= 8)  return 45;
        return 35;
    }

    /**
     * Lays a 5x5 patch of field_10205 one block below floor level and clears the layer above it,
     * so the patch is walkable.
     */
    private static void placeGoal(class_2338 goalCenter, int y) {
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                class_2338 floor = new class_2338(goalCenter.method_10263() + dx, y - 1, goalCenter.method_10260() + dz);
                world.method_8501(floor, class_2246.field_10205.method_9564());

                class_2338 air = new class_2338(goalCenter.method_10263() + dx, y, goalCenter.method_10260() + dz);
                if (!world.method_8320(air).method_26215()) world.method_8501(air, class_2246.field_10124.method_9564());
            }
        }
    }

    private static boolean isOnGoal(class_2338 playerPos, class_2338 goalCenter) {
        // within circle
        if (playerPos.method_10262(goalCenter) <= (GOAL_RADIUS * GOAL_RADIUS)) return true;
        // or standing on the goal block
        class_2680 beneath = world.method_8320(playerPos.method_10074());
        // Also true anywhere else a field_10205 block lies under the player's feet, not only on
        // the goal patch.
        return beneath.method_27852(class_2246.field_10205);
    }

    /**
     * creates N pads around the perimeter (inside the arena, on floor level)
     */
    private static List<class_2338> computeStartPads(int n, int ox, int y, int oz, int tw, int th) {
        // Build a ring of candidate positions (small padding)
        List<class_2338> perim = new ArrayList<>();
        // A two-block margin on each side; e.g. tw = 20 gives x from ox + 2 to ox + 18.
        int minX = ox + 2;
        int maxX = ox + tw - 2;
        int minZ = oz + 2;
        int maxZ = oz + th - 2;

        // Walks the four sides in order every 3 blocks; a corner can appear twice when a side's
        // length is a multiple of 3.
        for (int x = minX; x <= maxX; x += 3) perim.add(new class_2338(x, y, minZ));
        for (int z = minZ; z <= maxZ; z += 3) perim.add(new class_2338(maxX, y, z));
        for (int x = maxX; x >= minX; x -= 3) perim.add(new class_2338(x, y, maxZ));
        for (int z = maxZ; z >= minZ; z -= 3) perim.add(new class_2338(minX, y, z));

        List<class_2338> pads = new ArrayList<>();
        if (perim.isEmpty()) return pads;

        for (int i = 0; i < n; i++) {
            // Spreads n pads evenly along the ring, idx = floor(i * size / n): with 40 points and
            // n = 32, i = 1 gives 1 and i = 5 gives 6; with fewer points than n, positions repeat.
            int idx = (int) Math.floor((i / (double) n) * perim.size());
            if (idx < 0) idx = 0;
            // The clamps guard the index range; with i below n the formula already stays inside.
            if (idx >= perim.size()) idx = perim.size() - 1;
            pads.add(perim.get(idx));
        }
        return pads;
    }

    /**
     * Each pad becomes a 3x3 field_10028 floor with the layer above cleared, giving a visible pad
     * to stand on.
     */
    private static void markPads(List<class_2338> pads, int y) {
        for (class_2338 p : pads) {
            // lime wool + air above
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    class_2338 floor = new class_2338(p.method_10263() + dx, y - 1, p.method_10260() + dz);
                    world.method_8501(floor, class_2246.field_10028.method_9564());
                    class_2338 air = new class_2338(p.method_10263() + dx, y, p.method_10260() + dz);
                    if (!world.method_8320(air).method_26215()) world.method_8501(air, class_2246.field_10124.method_9564());
                }
            }
        }
    }

    private static void teleport(class_3222 p, class_3218 w, class_2338 pos) {
        // Adding 0.5 puts the player in the middle of the block; the empty set and the current
        // method_36454/method_36455 values are passed unchanged.
        p.method_48105(w, pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5, Set.of(), p.method_36454(), p.method_36455(), false);
    }

    /**
     * False for offline players and for players without a pad, so neither ever counts toward the
     * ready total.
     */
    private static boolean isReady(MinecraftServer server, UUID u) {
        class_3222 p = server.method_3760().method_14602(u);
        if (p == null) return false;
        class_2338 pad = assignedPad.get(u);
        if (pad == null) return false;
        return p.method_24515().method_10262(pad) <= READY_RADIUS_SQ;
    }

    /**
     * Counts over active, which the timeout purge shrinks, so the ready total is always taken
     * against the current roster.
     */
    private static int countReady(MinecraftServer server) {
        int r = 0;
        for (UUID u : active) if (isReady(server, u)) r++;
        return r;
    }

    /**
     * Offline players are skipped; a null subtitle sends only the title.
     */
    private static void sendTitleToActive(MinecraftServer server, class_2561 title, class_2561 subtitle) {
        for (UUID u : active) {
            class_3222 p = server.method_3760().method_14602(u);
            if (p == null) continue;
            // title and subtitle are sent as chat messages
            p.method_7353(title, false);
            if (subtitle != null) p.method_7353(subtitle, false);
        }
    }

    private static void ensurePointsObjective(MinecraftServer server) {
        exec(server, "scoreboard objectives add " + OBJ_POINTS + " dummy \"Maze Points\"");
    }

    private static void exec(MinecraftServer server, String cmd) {
        // Runs the command with the server's own command source; any exception it throws is
        // ignored.
        try { server.method_3734().method_9235().execute(cmd, server.method_3739()); } catch (Exception ignore) {}
    }

    /**
     * Builds one stack of MazeGenMod.TELEPORT_SWAP_ITEM with the field_49631 component set to the
     * label text and passes it to the player via method_7270.
     */
    private static void giveTeleportSwapItem(class_3222 p) {
        var stack = new class_1799(MazeGenMod.TELEPORT_SWAP_ITEM);
        stack.method_57379(class_9334.field_49631, class_2561.method_43470("\ud83c\udfb2 Teleport-Swap"));
        p.method_7270(stack);
    }
}
