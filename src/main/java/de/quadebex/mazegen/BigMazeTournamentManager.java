/*
 * Runs an elimination maze tournament: it builds a maze around a stored center, puts the
 * participants on start pads around the edge, counts down, times the round, and sends the first
 * half of finishers on to a smaller maze until four or fewer remain. All state is static. init
 * hooks onTick to the end of each server tick, and the command-facing methods generate, start,
 * reset, end and setScoreboardEnabled change the state that onTick drives through COUNTDOWN,
 * RUNNING and QUALIFIED_WAIT. handleTop50AndAdvance picks the qualifiers and rebuilds the maze
 * through buildMaze. buildMaze's origin fields then feed cellCenterPos, carveBorderEntrance and
 * isInGoal, so generate or start must run before any round.
 */
package de.quadebex.mazegen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_2168;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5888;
import net.minecraft.class_5903;
import net.minecraft.class_5904;
import net.minecraft.class_5905;
import net.minecraft.server.MinecraftServer;

/**
 * Has no instances in use: every field and method is static, so a later generate replaces the
 * whole tournament state.
 */
public final class BigMazeTournamentManager {

    // ===== Constants =====
    private static final int WALL_HEIGHT = 7;
    /**
     * Width in blocks of each maze cell. With the 1-block wall after each cell, this gives the
     * 3-block pitch per cell used by buildMaze, cellCenterPos and carveBorderEntrance.
     */
    private static final int CORRIDOR = 2;

    /**
     * Sets both the 5x5 goal pad (offsets -2 to 2) and the circular finish test in isInGoal, which
     * accepts horizontal distances up to 3 blocks.
     */
    private static final int GOAL_RADIUS = 3;

    /**
     * Readiness threshold in QUALIFIED_WAIT: a player counts as on their pad while method_10262
     * against the pad gives at most 2.
     */
    private static final int READY_RADIUS_SQ = 2; // ~1.4 blocks
    /**
     * 20 ticks per second times 60, so after 1200 waiting ticks anyone not on their pad is
     * disqualified.
     */
    private static final int READY_TIMEOUT_TICKS = 20 * 60;

    /**
     * Shared by every scoreboard command; scoreboardOn removes it first, so an objective left from
     * an earlier run is replaced.
     */
    private static final String SCOREBOARD_OBJ = "mazerunners";

    // ===== State =====
    private enum State { IDLE, GENERATED, COUNTDOWN, RUNNING, QUALIFIED_WAIT, ENDED }
    /**
     * IDLE and ENDED make onTick do nothing and GENERATED matches none of its branches. start
     * moves to COUNTDOWN, COUNTDOWN ends in RUNNING, and handleTop50AndAdvance leads to
     * QUALIFIED_WAIT or ENDED.
     */
    private static State state = State.IDLE;

    /**
     * Set by generate and kept by end, so a later start rebuilds in the same level.
     */
    private static class_3218 world;
    private static class_2338 center;

    /**
     * Player capacity of the current round's maze: the number of pads computeStartPads makes and
     * the cap on participants in start; always 32, 16, 8 or 4.
     */
    private static int presetMax = 32;
    /**
     * The preset chosen in generate, restored by start when it starts again after IDLE or ENDED.
     */
    private static int generatedPreset = 32;
    private static int roundIndex = 0;
    /**
     * roundSeed is baseSeed plus roundIndex, so base 100 gives 100, 101, 102 for rounds 0, 1, 2,
     * and the same base reproduces every round's maze.
     */
    private static long baseSeed = 0;
    private static long roundSeed = 0;

    /**
     * Maze size in cells, set from the preset by applyPresetSize.
     */
    private static int mazeW = 80, mazeH = 80;

    /**
     * World coordinates of the maze's minimum corner at floor level, recomputed in buildMaze; pad,
     * entrance and goal positions all derive from them.
     */
    private static int originX, originY, originZ;
    /**
     * Extent in blocks: one border block plus CORRIDOR + 1 blocks per cell, so 80 cells give 241.
     */
    private static int totalWBlocks, totalHBlocks;

    /**
     * Pad centers in perimeter order, exactly presetMax of them after computeStartPads.
     */
    private static final List<class_2338> startPads = new ArrayList<>();

    /**
     * The pad each player was last sent to; QUALIFIED_WAIT measures readiness against it.
     */
    private static final Map<UUID, class_2338> assignedPad = new HashMap<>();
    /**
     * Players still in the tournament; sendTitle, clearTitles and sendActionbar reach only these.
     */
    private static final Set<UUID> active = new HashSet<>();
    /**
     * This round's finishers in order: earlier entries qualify first, and in the final the first
     * entry wins.
     */
    private static final List<UUID> finishOrder = new ArrayList<>();
    /**
     * Ticks from startTick to each player's finish; it also marks who is done, so nobody is
     * counted twice.
     */
    private static final Map<UUID, Integer> finishTick = new HashMap<>();

    /**
     * Ticks left in the countdown, decremented once per tick by onTick.
     */
    private static int countdownTicks = 0;
    /**
     * The last whole second shown, so each title goes out once rather than every tick; -1 forces
     * the first.
     */
    private static int lastCountdownSec = -1;

    private static int startTick = 0;
    private static int timeoutSeconds = 600;
    /**
     * Server tick at which the round times out: startTick plus timeoutSeconds * 20.
     */
    private static int deadlineTick = 0;

    private static boolean scoreboardEnabled = true;

    /**
     * Ticks spent in QUALIFIED_WAIT, compared against READY_TIMEOUT_TICKS.
     */
    private static int readyWaitTicks = 0;

    private BigMazeTournamentManager() {
        clearTitles(world.method_8503());
    }

    /**
     * From here on, onTick runs at the end of every server tick and returns at once while IDLE or
     * ENDED.
     */
    public static void init() {
        ServerTickEvents.END_SERVER_TICK.register(BigMazeTournamentManager::onTick);
    }

    // ===== API =====

    public static void generate(class_2168 src, int preset, Long seedOpt) {
        MinecraftServer server = src.method_9211();
        world = src.method_9225();
        // A stored center wins. Otherwise the command source entity's position is taken and
        // stored, and if that lookup throws, (0, 64, 0) is stored instead.
        center = MazeEventState.getCenter(world);
        if (center == null) {
            try {
                center = src.method_9207().method_24515();
                MazeEventState.setCenter(world, center);
            } catch (Exception e) {
                center = new class_2338(0, 64, 0);
                MazeEventState.setCenter(world, center);
            }
        }

        // Rounds the request down to a known size, e.g. 20 becomes 16; the maze size and time
        // limit follow from it.
        presetMax = normalizePreset(preset);
        generatedPreset = presetMax;
        applyPresetSize(presetMax);

        // Without a given seed, world.method_8409().method_43055() supplies the base. The
        // confirmation message prints it, so the same maze can be requested again.
        baseSeed = (seedOpt != null) ? seedOpt : world.method_8409().method_43055();
        roundIndex = 0;
        roundSeed = baseSeed;

        buildMaze(server, roundSeed, presetMax);
        state = State.GENERATED;

        src.method_9226(() -> class_2561.method_43470("✅ MazeRunners Maze generiert (Preset " + presetMax + ") | Seed=" + baseSeed), false);
    }

    public static void start(class_2168 src) {
        MinecraftServer server = src.method_9211();

        // Starting before any generate first builds a 32-player maze with a fresh seed. That
        // leaves state at GENERATED, so the rebuild below is skipped.
        if (world == null || center == null) {
            generate(src, 32, null);
        }
        // end() keeps world and center, so a new start rebuilds the maze from the current
        // roundSeed instead of regenerating, at the generated preset rather than a later round's.
        if (state == State.IDLE || state == State.ENDED) {
            presetMax = generatedPreset;
            applyPresetSize(presetMax);
            buildMaze(server, roundSeed, presetMax);
            state = State.GENERATED;
        }

        List<class_3222> participants = new ArrayList<>();
        // Only players whose level matches world by method_27983 and whose UUID is in
        // MazeEventState's participant set take part.
        for (class_3222 p : server.method_3760().method_14571()) {
            if (!p.method_51469().method_27983().equals(world.method_27983())) continue;
            if (!MazeEventState.getParticipants().contains(p.method_5667())) continue;
            participants.add(p);
        }

        if (participants.isEmpty()) {
            src.method_9213(class_2561.method_43470("⚠ Keine Teilnehmer. Öffne Join: /maze big open und Spieler sollen /maze menu → Join."));
            return;
        }

        // Players beyond the pad count are left out in the order the player list gave them.
        if (participants.size() > presetMax) participants = participants.subList(0, presetMax);

        active.clear();
        assignedPad.clear();
        finishOrder.clear();
        finishTick.clear();

        for (class_3222 p : participants) active.add(p.method_5667());

        // Pads are handed out before the countdown, so everyone stands at the edge when GO comes.
        assignPadsAndTeleport(server);

        if (scoreboardEnabled) scoreboardOn(server);

        // 60 ticks show the titles 3, 2, 1 before GO.
        countdownTicks = 60;
        lastCountdownSec = -1;
        state = State.COUNTDOWN;
        readyWaitTicks = 0;

        server.method_3760().method_43514(class_2561.method_43470("🧩 MazeRunners startet! Teilnehmer: " + active.size()), false);
    }

    public static void reset(class_2168 src) {
        MinecraftServer server = src.method_9211();
        // Clears only this round's finish records and redraws the sidebar. State, active players
        // and the maze stay, so a running round goes on with nobody counted as finished.
        finishOrder.clear();
        finishTick.clear();
        src.method_9226(() -> class_2561.method_43470("✅ Runde zurückgesetzt (Finish/Ranking geleert)."), false);
        if (scoreboardEnabled) scoreboardOn(server);
    }

    public static void end(class_2168 src) {
        MinecraftServer server = src.method_9211();
        state = State.ENDED;
        // clearTitles runs before active is emptied because it only reaches players in that set.
        // world, center and roundSeed are kept for the next start.
        clearTitles(server);
        scoreboardOff(server);
        active.clear();
        assignedPad.clear();
        finishOrder.clear();
        finishTick.clear();
        src.method_9226(() -> class_2561.method_43470("✅ MazeRunners Event beendet."), false);
    }

    public static void setScoreboardEnabled(class_2168 src, boolean enabled) {
        // Stores the flag for onTick and handleTop50AndAdvance and applies it at once by creating
        // or removing the objective.
        scoreboardEnabled = enabled;
        MinecraftServer server = src.method_9211();
        if (enabled) {
            scoreboardOn(server);
            src.method_9226(() -> class_2561.method_43470("✅ Scoreboard aktiviert."), false);
        } else {
            scoreboardOff(server);
            src.method_9226(() -> class_2561.method_43470("✅ Scoreboard deaktiviert."), false);
        }
    }

    // ===== Core loop =====

    @SuppressWarnings("unused")
    private static void onTick(MinecraftServer server) {
        if (state == State.IDLE || state == State.ENDED) return;
        if (world == null) return;

        int tick = server.method_3780();

        if (state == State.COUNTDOWN) {
            // Rounds up to whole seconds: 60 ticks and 41 ticks both give 3, 40 gives 2, and 1
            // gives 1, so the titles read 3, 2, 1.
            int sec = (countdownTicks + 19) / 20;
            if (sec != lastCountdownSec) {
                sendTitle(server, class_2561.method_43470("🧩 Start in " + sec), class_2561.method_43473());
                lastCountdownSec = sec;
            }
            countdownTicks--;
            if (countdownTicks <= 0) {
                sendTitle(server, class_2561.method_43470("GO!"), class_2561.method_43473());
                clearTitlesLater(server);
                // Timing starts at this tick; a 600 s limit puts deadlineTick 12000 ticks later.
                startTick = tick;
                deadlineTick = startTick + timeoutSeconds * 20;
                state = State.RUNNING;
            }
            return;
        }

        if (state == State.RUNNING) {
            // Uses the absolute server tick, so updates fall on the server's whole-second ticks,
            // not on seconds counted since GO.
            if (tick % 20 == 0) {
                // Integer division floors: 11990 ticks left show 599 s, "09:59". The timeout fires
                // on the first whole-second tick with fewer than 20 ticks left, because remaining
                // is then 0.
                int remaining = Math.max(0, deadlineTick - tick) / 20;
                String mmss = String.format("%02d:%02d", remaining / 60, remaining % 60);
                sendActionbar(server, class_2561.method_43470("⏱ " + mmss + " | Fertig: " + finishOrder.size() + "/" + active.size()));
                if (scoreboardEnabled) scoreboardUpdate(server, mmss);

                if (remaining <= 0) {
                    server.method_3760().method_43514(class_2561.method_43470("⏰ Zeit abgelaufen!"), false);
                    handleTop50AndAdvance(server, true);
                    return;
                }
            }

            // check finishes
            for (UUID u : new ArrayList<>(active)) {
                if (finishTick.containsKey(u)) continue;
                class_3222 p = server.method_3760().method_14602(u);
                if (p == null) continue;
                // Players outside the maze level cannot finish but stay active.
                if (!p.method_51469().method_27983().equals(world.method_27983())) continue;

                class_2338 pos = p.method_24515();
                if (isInGoal(pos)) {
                    int timeTicks = tick - startTick;
                    finishTick.put(u, timeTicks);
                    finishOrder.add(u);

                    String name = p.method_7334().name();
                    server.method_3760().method_43514(class_2561.method_43470("🏁 " + name + " ist fertig! Platz #" + finishOrder.size() + " | Zeit " + fmtTime(timeTicks)), false);

                    // On whole-second ticks the sidebar was already redrawn earlier in this tick,
                    // so only the other ticks redraw here.
                    if (scoreboardEnabled && (tick % 20 != 0)) {
                        int remaining = Math.max(0, deadlineTick - tick) / 20;
                        String mmss = String.format("%02d:%02d", remaining / 60, remaining % 60);
                        scoreboardUpdate(server, mmss);
                    }

                    // The round ends early once half the active players, rounded up, have
                    // finished: 7 active need 4, and 32 need 16.
                    int needed = (int) Math.ceil(active.size() / 2.0);
                    if (finishOrder.size() >= needed) {
                        handleTop50AndAdvance(server, false);
                        return;
                    }
                }
            }
            return;
        }

        if (state == State.QUALIFIED_WAIT) {
            readyWaitTicks++;
            boolean allReady = true;

            // Every active player must be online, have a pad and be within the radius of it; any
            // single failure keeps the wait going.
            for (UUID u : active) {
                class_3222 p = server.method_3760().method_14602(u);
                if (p == null) { allReady = false; continue; }
                class_2338 pad = assignedPad.get(u);
                if (pad == null) { allReady = false; continue; }
                class_2338 pos = p.method_24515();
                if (pos.method_10262(pad) > READY_RADIUS_SQ) allReady = false;
            }

            if (allReady) {
                countdownTicks = 60;
                lastCountdownSec = -1;
                state = State.COUNTDOWN;
                readyWaitTicks = 0;
                return;
            }

            // After 60 s, players on their pads stay in. The others get a message and are passed
            // to MazeEventState.spectate. The survivors are then sent to pads again from the same
            // roundSeed shuffle and a fresh countdown begins.
            if (readyWaitTicks >= READY_TIMEOUT_TICKS) {
                List<UUID> still = new ArrayList<>();
                for (UUID u : active) {
                    class_3222 p = server.method_3760().method_14602(u);
                    class_2338 pad = assignedPad.get(u);
                    if (p != null && pad != null && p.method_24515().method_10262(pad) <= READY_RADIUS_SQ) {
                        still.add(u);
                    } else {
                        if (p != null) p.method_7353(class_2561.method_43470("⛔ Disqualifiziert (nicht rechtzeitig ready)."), false);
                        MazeEventState.spectate(u);
                    }
                }
                active.clear();
                active.addAll(still);
                assignPadsAndTeleport(server);
                countdownTicks = 60;
                lastCountdownSec = -1;
                state = State.COUNTDOWN;
                readyWaitTicks = 0;
            }

            return;
        }
    }

    /**
     * Picks ceil(active/2) qualifiers: first by finish order, then, if too few finished (as on
     * timeout), filled with unfinished active players in the HashSet's iteration order, which is
     * not defined. With 4 or fewer active this round was the final, and the event ends instead.
     */
    private static void handleTop50AndAdvance(MinecraftServer server, boolean timeout) {
        int needed = (int) Math.ceil(active.size() / 2.0);

        List<UUID> qualified = new ArrayList<>();
        for (UUID u : finishOrder) {
            if (qualified.size() >= needed) break;
            // The contains check drops finishers who are no longer active.
            if (active.contains(u)) qualified.add(u);
        }
        if (qualified.size() < needed) {
            for (UUID u : active) {
                if (qualified.size() >= needed) break;
                if (!qualified.contains(u)) qualified.add(u);
            }
        }

        // In the final the first finisher wins and nobody advances; with no finisher there is no
        // winner.
        if (active.size() <= 4) {
            UUID winner = null;
            if (!finishOrder.isEmpty()) winner = finishOrder.get(0);

            if (winner != null) {
                class_3222 wp = server.method_3760().method_14602(winner);
                String name = (wp != null) ? wp.method_7334().name() : winner.toString();
                server.method_3760().method_43514(class_2561.method_43470("🏆 GEWINNER: " + name + "!"), false);
            } else {
                server.method_3760().method_43514(class_2561.method_43470("🏆 Finale beendet (kein Finish)."), false);
            }
            state = State.ENDED;
            clearTitles(server);
            if (scoreboardEnabled) scoreboardOff(server);
            return;
        }

        // Every non-qualifier is passed to MazeEventState.spectate, whether online or not; only
        // online ones get the message.
        for (UUID u : new ArrayList<>(active)) {
            if (!qualified.contains(u)) {
                MazeEventState.spectate(u);
                class_3222 p = server.method_3760().method_14602(u);
                if (p != null) p.method_7353(class_2561.method_43470("❌ Ausgeschieden."), false);
            }
        }

        active.clear();
        active.addAll(qualified);

        // The next preset follows the qualifier count, e.g. 16 qualifiers keep 16 and 5 get 8. The
        // maze is then rebuilt from the next seed.
        presetMax = nextPreset(active.size());
        applyPresetSize(presetMax);
        roundIndex++;
        roundSeed = baseSeed + roundIndex;

        // buildMaze recomputes startPads for the new preset before assignPadsAndTeleport reads
        // them; the GENERATED it sets is replaced below.
        buildMaze(server, roundSeed, presetMax);
        assignPadsAndTeleport(server);

        finishOrder.clear();
        finishTick.clear();
        // Cleared here and set again when the next countdown reaches GO.
        startTick = 0;

        server.method_3760().method_43514(class_2561.method_43470("➡ Nächste Runde! Spieler: " + active.size() + " | Seed=" + roundSeed), false);
        // Players have already been teleported; the wait checks that all of them stand on their
        // pads before the next countdown.
        state = State.QUALIFIED_WAIT;
        readyWaitTicks = 0;
    }

    private static void assignPadsAndTeleport(MinecraftServer server) {
        // The list is empty only if buildMaze has not run yet.
        if (startPads.isEmpty()) computeStartPads();

        List<class_2338> pads = new ArrayList<>(startPads);
        // The shuffle's Random is seeded from roundSeed, so a given round always gives the same
        // pad order. Pads are then handed out in active's iteration order.
        Collections.shuffle(pads, new Random(roundSeed ^ 0x9E3779B97F4A7C15L));

        int i = 0;
        for (UUID u : active) {
            class_3222 p = server.method_3760().method_14602(u);
            // Offline players are skipped without using a pad. Once pads run out, the remaining
            // players get no assignedPad entry, so they never count as ready.
            if (p == null) continue;
            if (i >= pads.size()) break;
            class_2338 pad = pads.get(i++);
            assignedPad.put(u, pad);
            teleportTo(p, pad);
        }
    }

    // ===== Building =====

    private static void buildMaze(MinecraftServer server, long seed, int preset) {
        class_2680 wall = class_2246.field_10056.method_9564();
        class_2680 floor = class_2246.field_10360.method_9564();

        originY = center.method_10264();
        // 1 + 3w blocks: 241 for 80 cells and 106 for 35.
        totalWBlocks = 1 + mazeW * CORRIDOR + mazeW;
        totalHBlocks = 1 + mazeH * CORRIDOR + mazeH;

        // Centers the grid: for 241 blocks, originX is the center x minus 121, and the far edge is
        // originX + 240.
        originX = center.method_10263() - totalWBlocks / 2 - 1;
        originZ = center.method_10260() - totalHBlocks / 2 - 1;

        Maze maze = Maze.generateRecursiveBacktracker(mazeW, mazeH, seed);
        // braid gets its own Random seeded from the same seed, so the finished layout can be
        // reproduced from seed alone.
        maze.braid(new Random(seed ^ 0xD1B54A32D192ED03L), 0.12);

        MazePlacer placer = new MazePlacer(world, originX, originY, originZ, CORRIDOR, WALL_HEIGHT);
        placer.place(maze, wall, floor);

        // Goal, entrances and pads are carved after place, so they cut through whatever it built;
        // computeStartPads also needs the origins set above.
        placeGoalAndClear();
        computeStartPads();
        placeStartPads();

        // ensure state updated even if called outside
        state = State.GENERATED;
    }

    /**
     * Spreads presetMax pads evenly along the perimeter cells and opens the outer wall beside
     * each. The walk covers 2w + 2h - 4 cells, 316 for 80x80, so 32 pads are spaced 9.875 apart at
     * indexes 0, 9, 19, 29 and so on up to 306.
     */
    private static void computeStartPads() {
        startPads.clear();
        int n = presetMax;

        // perimeter cells ordered: top->right->bottom->left
        List<int[]> per = new ArrayList<>();
        int w = mazeW, h = mazeH;
        for (int x = 0; x < w; x++) per.add(new int[]{x, 0, 0});
        for (int y = 1; y < h; y++) per.add(new int[]{w - 1, y, 1});
        for (int x = w - 2; x >= 0; x--) per.add(new int[]{x, h - 1, 2});
        for (int y = h - 2; y > 0; y--) per.add(new int[]{0, y, 3});

        int len = per.size();
        for (int i = 0; i < n; i++) {
            int idx = (int) Math.floor(i * (len / (double) n));
            // Math.min keeps a rounding edge from indexing past the end of the list.
            int[] e = per.get(Math.min(idx, len - 1));
            int cx = e[0], cy = e[1], side = e[2];
            class_2338 pad = cellCenterPos(cx, cy);
            startPads.add(pad);
            carveBorderEntrance(cx, cy, side);
        }
    }

    /**
     * Cell cx starts at originX + 1 + 3cx, after the border. CORRIDOR / 2 is 1, so cell 0's pad
     * sits at originX + 2 on the floor-level layer originY.
     */
    private static class_2338 cellCenterPos(int cx, int cy) {
        int cellX0 = originX + 1 + cx * (CORRIDOR + 1);
        int cellZ0 = originZ + 1 + cy * (CORRIDOR + 1);
        int x = cellX0 + (CORRIDOR / 2);
        int z = cellZ0 + (CORRIDOR / 2);
        return new class_2338(x, originY, z);
    }

    /**
     * The 3x3 around a pad at originX + 2 covers originX + 1 to originX + 3, which is the cell's
     * two blocks plus the wall block after it, in both x and z.
     */
    private static void placeStartPads() {
        for (class_2338 pad : startPads) {
            // 3x3 pad
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    // keep a floor under pad
                    world.method_8652(pad.method_10069(dx, -1, dz), class_2246.field_10028.method_9564(), 3);
                    // clear air
                    for (int dy = 0; dy < WALL_HEIGHT; dy++) {
                        world.method_8652(pad.method_10069(dx, dy, dz), class_2246.field_10124.method_9564(), 3);
                    }
                }
            }
        }
    }

    /**
     * Opens the outer border row beside a perimeter cell, CORRIDOR blocks wide. Top and left use
     * originZ or originX directly. Bottom and right use the block after the last cell, originZ +
     * 3h, which is the grid's last row (totalHBlocks - 1).
     */
    private static void carveBorderEntrance(int cx, int cy, int side) {
        int cellX0 = originX + 1 + cx * (CORRIDOR + 1);
        int cellZ0 = originZ + 1 + cy * (CORRIDOR + 1);

        int bx = cellX0, bz = cellZ0;
        if (side == 0) { bz = originZ; carveOpenArea(bx, bz, CORRIDOR, 1); }
        else if (side == 2) { bz = cellZ0 + CORRIDOR; carveOpenArea(bx, bz + 1, CORRIDOR, 1); }
        else if (side == 1) { bx = cellX0 + CORRIDOR; carveOpenArea(bx + 1, bz, 1, CORRIDOR); }
        else { bx = originX; carveOpenArea(bx, bz, 1, CORRIDOR); }
    }

    /**
     * Lays floor one block below originY and clears WALL_HEIGHT blocks of air at every x,z of the
     * w by h rectangle.
     */
    private static void carveOpenArea(int x0, int z0, int w, int h) {
        class_2680 air = class_2246.field_10124.method_9564();
        class_2680 floor = class_2246.field_10360.method_9564();

        for (int dx = 0; dx < w; dx++) {
            for (int dz = 0; dz < h; dz++) {
                int x = x0 + dx, z = z0 + dz;
                world.method_8652(new class_2338(x, originY - 1, z), floor, 3);
                for (int dy = 0; dy < WALL_HEIGHT; dy++) {
                    world.method_8652(new class_2338(x, originY + dy, z), air, 3);
                }
            }
        }
    }

    /**
     * A 5x5 of field_10205 goes one below the maze center's floor level, with air cleared above
     * it; isInGoal recognizes that same block.
     */
    private static void placeGoalAndClear() {
        class_2338 mid = new class_2338(center.method_10263(), originY, center.method_10260());

        // 5x5 goal pad
        for (int dx = -GOAL_RADIUS + 1; dx <= GOAL_RADIUS - 1; dx++) {
            for (int dz = -GOAL_RADIUS + 1; dz <= GOAL_RADIUS - 1; dz++) {
                class_2338 floorPos = mid.method_10069(dx, -1, dz);
                world.method_8652(floorPos, class_2246.field_10205.method_9564(), 3);
                // clear air above so player can stand
                for (int dy = 0; dy < WALL_HEIGHT; dy++) {
                    world.method_8652(mid.method_10069(dx, dy, dz), class_2246.field_10124.method_9564(), 3);
                }
            }
        }
    }

    /**
     * Either test finishes a player: standing on a field_10205 block anywhere, or any height
     * within 3 blocks horizontally of center. For example dx 2, dz 2 gives 8 ≤ 9 and passes, while
     * dx 3, dz 1 gives 10 and fails.
     */
    private static boolean isInGoal(class_2338 pos) {
        if (center == null) return false;
        class_2338 below = pos.method_10074();
        if (world.method_8320(below).method_27852(class_2246.field_10205)) return true;
        int dx = pos.method_10263() - center.method_10263();
        int dz = pos.method_10260() - center.method_10260();
        return (dx * dx + dz * dz) <= (GOAL_RADIUS * GOAL_RADIUS);
    }

    // ===== UI =====

    private static void sendTitle(MinecraftServer server, class_2561 title, class_2561 subtitle) {
        for (UUID u : active) {
            class_3222 p = server.method_3760().method_14602(u);
            if (p == null) continue;
            // The class_5905 packet is sent before each title; a subtitle packet follows only when
            // the subtitle's string is non-empty.
            p.field_13987.method_14364(new class_5905(5, 20, 5));
            p.field_13987.method_14364(new class_5904(title));
            if (subtitle != null && !subtitle.getString().isEmpty()) p.field_13987.method_14364(new class_5903(subtitle));
        }
    }

    /**
     * Reaches only players in active, so callers must run it before emptying that set.
     */
    private static void clearTitles(MinecraftServer server) {
        for (UUID u : active) {
            class_3222 p = server.method_3760().method_14602(u);
            if (p == null) continue;
            p.field_13987.method_14364(new class_5888(true));
        }
    }

    private static void clearTitlesLater(MinecraftServer server) {
        // Hands clearTitles to server.execute instead of calling it directly.
        server.execute(() -> clearTitles(server));
    }

    private static void sendActionbar(MinecraftServer server, class_2561 text) {
        for (UUID u : active) {
            // Sent only to online active players, once per whole second from onTick.
            class_3222 p = server.method_3760().method_14602(u);
            if (p == null) continue;
            p.method_7353(text, true);
        }
    }

    private static void teleportTo(class_3222 p, class_2338 pos) {
        // Adding 0.5 to x and z puts the player in the middle of the pad block; the player's own
        // method_36454 and method_36455 values are passed through.
        p.method_48105(world, pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5, Set.of(), p.method_36454(), p.method_36455(), false);
    }

    private static String fmtTime(int ticks) {
        // 20 ticks per second, floored: 1234 ticks is 61 s, "01:01".
        int sec = ticks / 20;
        return String.format("%02d:%02d", sec / 60, sec % 60);
    }

    // ===== Scoreboard (command-based) =====

    private static void scoreboardOn(MinecraftServer server) {
        // Recreates the objective and shows it in the sidebar. The entries carry scores 6 down to
        // 1 so the lines stack Time, Finished, #1, #2, #3, Seed from top to bottom.
        exec(server, "scoreboard objectives remove " + SCOREBOARD_OBJ);
        exec(server, "scoreboard objectives add " + SCOREBOARD_OBJ + " dummy MazeRunners");
        exec(server, "scoreboard objectives setdisplay sidebar " + SCOREBOARD_OBJ);

        exec(server, "scoreboard players set \"Time\" " + SCOREBOARD_OBJ + " 6");
        exec(server, "scoreboard players set \"Finished\" " + SCOREBOARD_OBJ + " 5");
        exec(server, "scoreboard players set \"#1\" " + SCOREBOARD_OBJ + " 4");
        exec(server, "scoreboard players set \"#2\" " + SCOREBOARD_OBJ + " 3");
        exec(server, "scoreboard players set \"#3\" " + SCOREBOARD_OBJ + " 2");
        exec(server, "scoreboard players set \"Seed\" " + SCOREBOARD_OBJ + " 1");
    }

    private static void scoreboardOff(MinecraftServer server) {
        exec(server, "scoreboard objectives remove " + SCOREBOARD_OBJ);
    }

    private static void scoreboardUpdate(MinecraftServer server, String mmss) {
        // drop the previous lines so outdated entries don't pile up in the sidebar
        exec(server, "scoreboard players reset * " + SCOREBOARD_OBJ);
        // Each line's text is stored in a quoted fake-player name, so every new value is a new
        // entry; the scores keep the same line order as scoreboardOn.
        exec(server, "scoreboard players set \"Time: " + mmss + "\" " + SCOREBOARD_OBJ + " 6");
        exec(server, "scoreboard players set \"Finished: " + finishOrder.size() + "/" + active.size() + "\" " + SCOREBOARD_OBJ + " 5");

        String n1 = finishOrder.size() >= 1 ? nameOf(server, finishOrder.get(0)) : "-";
        String n2 = finishOrder.size() >= 2 ? nameOf(server, finishOrder.get(1)) : "-";
        String n3 = finishOrder.size() >= 3 ? nameOf(server, finishOrder.get(2)) : "-";

        exec(server, "scoreboard players set \"#1 " + n1 + "\" " + SCOREBOARD_OBJ + " 4");
        exec(server, "scoreboard players set \"#2 " + n2 + "\" " + SCOREBOARD_OBJ + " 3");
        exec(server, "scoreboard players set \"#3 " + n3 + "\" " + SCOREBOARD_OBJ + " 2");
        exec(server, "scoreboard players set \"Seed: " + roundSeed + "\" " + SCOREBOARD_OBJ + " 1");
    }

    private static String nameOf(MinecraftServer server, UUID u) {
        class_3222 p = server.method_3760().method_14602(u);
        // Offline players show the first 8 characters of their UUID string.
        return (p != null) ? p.method_7334().name() : u.toString().substring(0, 8);
    }

    private static void exec(MinecraftServer server, String cmd) {
        try {
            // Runs the command with the source from server.method_3739(). Any exception is caught
            // and dropped, so a failing scoreboard command never interrupts a tick.
            server.method_3734().method_9235().execute(cmd, server.method_3739());
        } catch (Exception ignored) {}
    }

    // ===== Preset helpers =====

    private static int normalizePreset(int p) {
        // Rounds down to 32, 16, 8 or 4 and clamps: 100 gives 32, 20 gives 16, and 3 or a negative
        // value gives 4.
        if (p >= 32) return 32;
        if (p >= 16) return 16;
        if (p >= 8) return 8;
        return 4;
    }

    private static int nextPreset(int players) {
        // Rounds up, so every qualifier gets a start pad: 10 players give 16.
        if (players > 8) return 16;
        if (players > 4) return 8;
        // Four or fewer qualifiers get 4, and that round is the final, because
        // handleTop50AndAdvance ends the event when at most 4 are active.
        return 4;
    }

    private static void applyPresetSize(int preset) {
        // Bigger presets get bigger mazes and longer limits: 32 gives 80x80 cells and 600 s, 16
        // gives 60x60 and 480 s, 8 gives 45x45 and 360 s, and anything else 35x35 and 300 s.
        if (preset >= 32) { mazeW = 80; mazeH = 80; timeoutSeconds = 600; }
        else if (preset >= 16) { mazeW = 60; mazeH = 60; timeoutSeconds = 480; }
        else if (preset >= 8) { mazeW = 45; mazeH = 45; timeoutSeconds = 360; }
        else { mazeW = 35; mazeH = 35; timeoutSeconds = 300; }
    }
}
