package de.quadebex.mazegen;

import static de.quadebex.mazegen.Host.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import net.minecraft.class_2246;
import net.minecraft.class_266;

class TournamentTest {

    @Test
    void stagedTournamentWithTimerAndLeaderboard() throws InterruptedException {
        run("join t1", "join t2", "join t3", "join t4", "/maze event open", "t1 /maze join", "t2 /maze join", "t3 /maze join",
                "t4 /maze join", "/maze center set 0 64 0", "/maze tournament start 32");
        // A start before prepare is refused and must not create the boss bar or the mazetime
        // objective.
        assertTrue(logged("[server] ⛔ Erst /maze tournament prepare ausführen."));
        assertTrue(player("t1").bossBars.isEmpty() && objective("mazetime") == null, "a refused start starts no timer");
        // After prepare, stage 16 is refused because no one has qualified from an earlier stage
        // yet.
        run("/maze tournament prepare 5", "/maze tournament start 16");
        assertTrue(logged("[server] ⛔ Keine Qualifizierten vorhanden."));
        assertTrue(player("t1").bossBars.isEmpty() && objective("mazetime") == null, "nor does an unplayable stage");
        var goal = TournamentManagerV3.getStage(32).goalPos();
        assertTrue(is(goal.method_10263(), 63, goal.method_10260(), class_2246.field_10205), "goal of stage 32");
        // Prepare also builds the four-player arena stage.
        assertNotNull(TournamentManagerV3.getStage(4), "four arenas");

        run("/maze tournament start 32");
        var pad = player("t1").method_24515();
        assertTrue(is(pad.method_10263(), 63, pad.method_10260(), class_2246.field_10028), "t1 on a lime pad");
        // t4 is far away for 1200 ticks and is disqualified at the ready check. The 60 ticks that
        // follow end the countdown with GO.
        run("tp t4 5000 64 5000", "tick 1200");
        assertEquals("⛔ Nicht ready -> disqualifiziert.", lastMessage("t4"));
        run("tick 60");
        assertTrue(player("t1").messages.contains("GO!"));
        assertFalse(player("t1").bossBars.isEmpty(), "tournament timer");

        tp("t2", goal);
        run("tick");
        tp("t1", goal);
        run("tick");
        // The first finisher gets 10 points and the second 9.
        assertTrue(player("t2").messages.contains("⭐ +10 Punkte") && player("t1").messages.contains("⭐ +9 Punkte"));
        assertEquals(10, objective("mazepoints").scores().get("t2"));
        // Two of three qualify, because t4 no longer counts.
        assertTrue(logged("[all] ✅ Stage 32 beendet! Qualifiziert: 2/3"));
        assertEquals(0, objective("mazetime").scores().get("t2"));

        // The 1100 ms wait makes a second finish for t2 at least one second slower, so the stored
        // 0 must remain as the best time.
        Thread.sleep(1100);
        TournamentTimerManager.finishForPlayer(player("t2"));
        run("tick");
        assertEquals(0, objective("mazetime").scores().get("t2"), "the best time is kept");
        run("/maze tournament status");
        assertEquals("[server] 🏆 Top 3: #1 0s #2 0s", server().log.get(server().log.size() - 1));

        // Stage 16 runs with its countdown until its time runs out after 12000 ticks.
        run("/maze tournament start 16", "tick", "tick 60", "tick 12000");
        assertTrue(logged("[all] ⏱ Zeit abgelaufen! Stage 16 beendet."));

        run("/maze tournament resetstats", "/maze tournament status");
        // resetstats removes the mazetime objective and the boss bars, so the status lists no
        // times.
        assertNull(server().method_3845().method_1170("mazetime"));
        assertTrue(player("t1").bossBars.isEmpty());
        assertEquals("[server] 🏆 Top 3:", server().log.get(server().log.size() - 1));

        run("/maze tournament stop", "/maze tournament status");
        assertTrue(logged("[server] ℹ Tournament State=IDLE"));
    }

    private static class_266 objective(String name) {
        return server().method_3845().method_1170(name);
    }
}
