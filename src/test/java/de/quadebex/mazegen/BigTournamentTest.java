/*
 * Drives the big event with six players, then nine, using console and player commands. A start
 * without participants is refused. The generated preset then runs a round in which the first three
 * to reach the centre goal advance and the others become spectators. A player who is away at the
 * ready check is disqualified, and the final names a winner and removes the sidebar objective.
 * Later steps check the reset and end commands, that a start without generate builds preset 8, and
 * that five of nine qualifiers each get a pad.
 */
package de.quadebex.mazegen;

import static de.quadebex.mazegen.Host.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import net.minecraft.class_2246;
import net.minecraft.class_8646;

class BigTournamentTest {

    @Test
    void bigMazeRunsRoundsDownToTheFinal() {
        // No /maze big open has been run yet, so the start finds no participants and only logs the
        // warning.
        run("join b1", "join b2", "join b3", "join b4", "join b5", "join b6", "/maze center set 0 64 0", "/maze big start");
        assertTrue(logged("⚠ Keine Teilnehmer."));
        run("/maze big open");
        for (int i = 1; i <= 6; i++) run("b" + i + " /maze join");
        // One tick after the start the countdown title is already shown.
        run("/maze big generate 8 3", "/maze big start", "tick");
        assertTrue(is(0, 63, 0, class_2246.field_10205), "goal in the middle");
        assertTrue(is(player("b1").method_24515().method_10263(), 63, player("b1").method_24515().method_10260(), class_2246.field_10028), "b1 on a pad");
        assertEquals("🧩 Start in 3", player("b1").title);
        assertEquals("MazeRunners", server().method_3845().getObjectiveForSlot(class_8646.field_45157).toString().split(":")[0]);

        // Together with the earlier tick this makes 60 ticks of countdown. b2, b1 and b3 then
        // reach the centre goal one tick apart, so b2 ranks first and three of the six move on.
        run("tick 59", "tp b2 0 64 0", "tick", "tp b1 0 64 0", "tick", "tp b3 0 64 0", "tick");
        assertTrue(logged("[all] 🏁 b2 ist fertig! Platz #1"));
        assertTrue(logged("[all] ➡ Nächste Runde! Spieler: 3"));
        // The three who never finished are now spectators.
        for (String out : new String[]{"b4", "b5", "b6"}) assertTrue(MazeEventState.getSpectators().contains(player(out).method_5667()));
        var pad = player("b2").method_24515();
        // Qualifiers are placed within 52 blocks of the centre on both axes, the footprint the
        // message attributes to the smaller preset 4 maze.
        assertTrue(Math.max(Math.abs(pad.method_10263()), Math.abs(pad.method_10260())) <= 52, "the smaller maze of preset 4: " + pad);

        // b1 is moved far away for 1200 ticks, so it misses the ready check and is put among the
        // spectators.
        run("tp b1 300 64 300", "tick 1200");
        assertTrue(MazeEventState.getSpectators().contains(player("b1").method_5667()), "not ready in time");
        assertEquals("⛔ Disqualifiziert (nicht rechtzeitig ready).", lastMessage("b1"));

        // Only b3 and b2 remain. b3 reaches the goal first and is named winner.
        run("tick 60", "tp b3 0 64 0", "tick", "tp b2 0 64 0", "tick");
        assertTrue(logged("[all] 🏆 GEWINNER: b3!"));
        assertNull(server().method_3845().getObjectiveForSlot(class_8646.field_45157), "scoreboard off after the final");

        run("/maze big scoreboard on", "/maze big reset");
        assertNotNull(server().method_3845().getObjectiveForSlot(class_8646.field_45157));
        assertTrue(logged("[server] ✅ Runde zurückgesetzt"));
        run("/maze big scoreboard off", "/maze big end");
        assertNull(server().method_3845().getObjectiveForSlot(class_8646.field_45157));
        assertTrue(logged("[server] ✅ MazeRunners Event beendet."));

        run("/maze big open");
        for (int i = 1; i <= 6; i++) run("b" + i + " /maze join");
        run("/maze big start");
        // The last log line must be the start announcement with all six participants, which the
        // message ties to a default preset 8.
        assertEquals("[all] 🧩 MazeRunners startet! Teilnehmer: 6", server().log.get(server().log.size() - 1), "generated preset 8, not 4");

        run("/maze big end", "join b7", "join b8", "join b9", "b7 /maze join", "b8 /maze join", "b9 /maze join",
                "/maze big generate 16 4", "/maze big start", "tick 61");
        // b1 to b5 reach the goal one tick apart, so five of the nine qualify and each must stand
        // on its own pad.
        for (int i = 1; i <= 5; i++) run("tp b" + i + " 0 64 0", "tick");
        assertTrue(logged("[all] ➡ Nächste Runde! Spieler: 5"));
        for (int i = 1; i <= 5; i++) {
            var pos = player("b" + i).method_24515();
            assertTrue(is(pos.method_10263(), 63, pos.method_10260(), class_2246.field_10028), "5 qualifiers, 5 pads: b" + i);
        }
    }
}
