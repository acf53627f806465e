/*
 * Runs a timed round for three players through the console. The test checks the countdown, the
 * placement of each player's maze around the centre, finishing, time-out, the results list, and
 * advancing the top half while the rest become spectators above the centre.
 */
package de.quadebex.mazegen;

import static de.quadebex.mazegen.Host.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import net.minecraft.class_2246;
import net.minecraft.class_2338;

class RoundTest {

    @Test
    void roundCountsDownRacesRanksAndAdvancesTheTopHalf() {
        run("join r1", "join r2", "join r3", "/maze event open", "r1 /maze join", "r2 /maze join", "r3 /maze join",
                "/maze center set 0 64 0", "/maze round start 30 11", "tick");
        // One tick after the start the countdown title is shown.
        assertEquals("🧩 Start in 3", player("r1").title);
        run("tick 59");
        // 20x20 cells, corridor 2, margin 8: a grid of 2x2 mazes 69 blocks apart around the center
        assertEquals(new class_2338(-68, 64, -68), player("r1").method_24515());
        // r2's maze is one grid step east of r1's: -68 + 69 = 1.
        assertEquals(new class_2338(1, 64, -68), player("r2").method_24515());
        assertFalse(player("r1").bossBars.isEmpty());

        // Asking for the next round while the round runs only logs that it is still running.
        run("/maze round next");
        assertTrue(server().log.get(server().log.size() - 1).contains("Runde läuft noch"));

        // r3's end plate is expected at x -69 + 59 = -10, z 60.
        class_2338 end = new class_2338(-69 + 59, 64, 60);
        assertTrue(is(end.method_10263(), 64, end.method_10260(), class_2246.field_10582), "end plate of r3");
        tp("r3", end);
        run("tick");
        assertTrue(logged("[all] ✅ r3 ist fertig! (1/3)"));

        // 600 more ticks end the round and remove r1's boss bar.
        run("tick 600");
        assertTrue(logged("[all] ⏳ Zeit abgelaufen!"));
        assertTrue(player("r1").bossBars.isEmpty());
        run("/maze round results");
        String results = server().log.get(server().log.size() - 1);
        // The results rank r3 first with its time, and the two who did not finish are listed as
        // DNF.
        assertTrue(results.contains("1) r3 — 00:00") && results.contains("2) r1 — DNF") && results.contains("3) r2 — DNF"), results);

        run("/maze round next");
        // (3 + 1) / 2 = 2 under integer division.
        assertEquals(2, MazeEventState.getParticipants().size(), "(3 + 1) / 2 advance");
        assertTrue(MazeEventState.getParticipants().contains(player("r3").method_5667()));
        assertTrue(MazeEventState.getSpectators().contains(player("r2").method_5667()));
        // y 74 is 10 above the centre's y of 64.
        assertEquals(74.0, player("r2").method_23318(), "spectators go above the center");
    }
}
