/*
 * Tracks one shared tournament clock and each player's best finish time in static state, showing
 * elapsed seconds on a bossbar and best times on a scoreboard objective named "mazetime".
 * startTournament fixes the start moment and creates the bar and objective, tick then refreshes
 * them, and finishForPlayer records results. tick and finishForPlayer return early until a start
 * time is set, and reset clears everything so the next startTournament begins a fresh clock.
 */
package de.quadebex.mazegen;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1259;
import net.minecraft.class_2561;
import net.minecraft.class_266;
import net.minecraft.class_269;
import net.minecraft.class_274;
import net.minecraft.class_3213;
import net.minecraft.class_3222;
import net.minecraft.class_8646;
import net.minecraft.server.MinecraftServer;

public final class TournamentTimerManager {

    private TournamentTimerManager() {}

    private static final String OBJ_NAME = "mazetime";

    // player -> best time in seconds
    private static final Map<UUID, Long> bestSeconds = new HashMap<>();

    /**
     * -1 means no tournament is running; tick and finishForPlayer test for a negative value.
     */
    private static long tournamentStartMs = -1L;
    /**
     * Created lazily by ensureBossbar and set back to null by reset; updateAll dereferences it, so
     * it must be ensured before updateAll runs.
     */
    private static class_3213 bossbar;

    /**
     * Starts the tournament timer. Safe to call multiple times.
     * If tournamentStartMs is already set, it will keep the same start time.
     */
    public static void startTournament(MinecraftServer server, Collection<UUID> participants) {
        // Only the first call after a reset fixes the clock; later calls just refresh the bar,
        // objective and viewers.
        if (tournamentStartMs < 0L) tournamentStartMs = System.currentTimeMillis();

        ensureBossbar();
        ensureObjective(server);

        updateAll(server, participants);
    }

    /**
     * Refreshes the bossbar and scoreboard while a tournament is running.
     */
    public static void tick(MinecraftServer server, Collection<UUID> participants) {
        // Without this guard updateAll would measure from -1 and could dereference a null bossbar.
        if (tournamentStartMs < 0L) return;
        ensureBossbar();
        updateAll(server, participants);
    }

    /**
     * Records the elapsed time for a finishing player, keeping the best one.
     */
    public static void finishForPlayer(class_3222 player) {
        if (tournamentStartMs < 0L) return;
        // Integer division truncates: starting at 1,000 ms and finishing at 62,999 ms gives 61 s.
        long sec = (System.currentTimeMillis() - tournamentStartMs) / 1000L;

        // merge keeps the smaller value per player: a stored 75 with a new 61 becomes 61, a new 80
        // leaves 61, and the returned best is what gets written.
        long best = bestSeconds.merge(player.method_5667(), sec, Math::min);
        updateScoreboard(player.method_51469().method_8503(), player.method_5667(), best);
    }

    public static void reset(MinecraftServer server) {
        bestSeconds.clear();
        tournamentStartMs = -1L;

        if (bossbar != null) {
            bossbar.method_14094();
            bossbar = null;
        }

        // With the objective removed, updateScoreboard writes nothing until startTournament
        // recreates it.
        class_269 sb = server.method_3845();
        class_266 obj = sb.method_1170(OBJ_NAME);
        if (obj != null) sb.method_1194(obj);
    }

    /**
     * Builds a Top-3 text line of the best times.
     */
    public static class_2561 top3Text() {
        List<Map.Entry<UUID, Long>> list = new ArrayList<>(bestSeconds.entrySet());
        // Ascending order puts the fastest first: with 40, 90, 55 and 61 stored the text reads "🏆
        // Top 3: #1 40s #2 55s #3 61s", and with none stored only "🏆 Top 3:" after trimming.
        list.sort(Comparator.comparingLong(Map.Entry::getValue));

        StringBuilder sb = new StringBuilder("🏆 Top 3: ");
        for (int i = 0; i < Math.min(3, list.size()); i++) {
            sb.append("#").append(i + 1).append(" ")
                    .append(list.get(i).getValue()).append("s ");
        }
        return class_2561.method_43470(sb.toString().trim());
    }

    // ------------------------
    // Internals
    // ------------------------

    private static void ensureBossbar() {
        if (bossbar == null) {
            bossbar = new class_3213(
                    class_2561.method_43470("⏱ Tournament Time"),
                    class_1259.class_1260.field_5785,
                    class_1259.class_1261.field_5795
            );
            bossbar.method_5408(1.0f);
        }
    }

    private static void ensureObjective(MinecraftServer server) {
        class_269 sb = server.method_3845();
        class_266 obj = sb.method_1170(OBJ_NAME);

        // Created when missing, like the bossbar, so score updates have an objective to write to.
        if (obj == null) {
            obj = sb.method_1168(OBJ_NAME, class_274.field_1468, class_2561.method_43470("⏱ Tournament Time"), class_274.class_275.field_1472, false, null);
        }
        // Runs even when the objective already existed, so each start re-applies this setting.
        sb.method_1158(class_8646.field_45157, obj);
    }

    private static void updateAll(MinecraftServer server, Collection<UUID> participants) {
        long sec = (System.currentTimeMillis() - tournamentStartMs) / 1000L;
        bossbar.method_5413(class_2561.method_43470("⏱ Tournament: " + sec + "s"));

        // refresh bossbar viewers
        bossbar.method_14094();
        for (UUID id : participants) {
            class_3222 p = server.method_3760().method_14602(id);
            if (p != null) bossbar.method_14088(p);
        }

        // update scoreboard for players who have a time
        for (UUID id : participants) {
            Long best = bestSeconds.get(id);
            if (best != null) {
                updateScoreboard(server, id, best);
            }
        }
    }

    private static void updateScoreboard(MinecraftServer server, UUID id, long seconds) {
        class_3222 p = server.method_3760().method_14602(id);
        // A player not found by the lookup gets no write now; the best stays in bestSeconds for a
        // later refresh.
        if (p == null) return;

        class_269 sb = server.method_3845();
        class_266 obj = sb.method_1170(OBJ_NAME);
        if (obj == null) return;

        // Clamped before the int cast so a very large value cannot wrap to a negative score.
        sb.method_1180(p, obj).method_55410((int) Math.min(Integer.MAX_VALUE, seconds));
    }
}
