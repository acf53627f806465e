/*
 * Exercises the event commands as console lines and as player commands. Results are checked in the
 * participant and spectator sets of MazeEventState, in the server log and in player messages.
 * alice is an operator and dan becomes one only at the end of his test, so the same commands can
 * be compared with and without admin rights.
 */
package de.quadebex.mazegen;

import static de.quadebex.mazegen.Host.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.class_2246;

class EventCommandsTest {

    @BeforeEach
    void freshEvent() {
        // Before every test the event is closed and the centre cleared. The sets are then emptied
        // directly, so each test starts with no participants or spectators whatever earlier tests
        // left.
        run("join alice", "/op alice", "join bob", "join carol", "/maze center clear", "/maze event close");
        MazeEventState.getParticipants().clear();
        MazeEventState.getSpectators().clear();
    }

    @Test
    void joiningIsRefusedUntilTheEventOpens() {
        run("alice /maze join");
        // While the event is closed, joining only produces a message containing "geschlossen" and
        // changes no set.
        assertTrue(lastMessage("alice").contains("geschlossen"));
        assertTrue(MazeEventState.getParticipants().isEmpty());
        run("/maze event open", "alice /maze join");
        assertTrue(logged("[server] ✅ Maze-Event ist jetzt OFFEN"));
        assertTrue(MazeEventState.getParticipants().contains(player("alice").method_5667()));
        run("/maze event close");
        assertTrue(logged("[server] ⛔ Maze-Event ist jetzt GESCHLOSSEN"));
    }

    @Test
    void adminCommandsNeedAnOperator() {
        // dan has no operator rights, so the close, generate and tournament stop commands he sends
        // must all leave no effect.
        run("join dan", "/maze event open", "dan /maze event close", "dan /maze generate 3 3", "dan /maze tournament stop");
        assertTrue(MazeEventState.isJoinOpen(), "a player cannot close the event");
        assertTrue(player("dan").messages.stream().noneMatch(m -> m.contains("Maze erstellt")), "nor build a maze");
        // For a non-operator the command parser reports tournament as unknown instead of running
        // it.
        assertEquals("Unknown or incomplete command at: tournament", lastMessage("dan"));
        assertFalse(MazeGenMod.hasAdminPerm(player("dan")));
        run("dan /maze join");
        // join is allowed without operator rights, unlike the admin commands above.
        assertTrue(MazeEventState.getParticipants().contains(player("dan").method_5667()), "joining stays open to all");
        run("/op dan", "dan /maze event close");
        assertFalse(MazeEventState.isJoinOpen());
        assertTrue(MazeGenMod.hasAdminPerm(player("dan")));
    }

    @Test
    void centerIsStoredShownAndCleared() {
        // center here takes alice's position 5 70 -3, and center get prints it back.
        run("tp alice 5 70 -3", "alice /maze center here", "/maze center get");
        assertTrue(logged("[server] 📍 Center: 5 70 -3"));
        run("/maze center set 1 2 3", "/maze center get");
        assertTrue(logged("[server] 📍 Center: 1 2 3"));
        run("/maze center clear", "/maze center get");
        // With no centre, get reports "Kein Center gesetzt" as the newest log line.
        assertTrue(server().log.get(server().log.size() - 1).contains("Kein Center gesetzt"));
    }

    @Test
    void joinLeaveAndSpectateMoveThePlayerBetweenTheSets() {
        var id = player("bob").method_5667();
        run("/maze event open", "bob /maze join");
        assertTrue(MazeEventState.getParticipants().contains(id));
        run("/maze center set 10 64 10", "bob /maze spectate");
        assertTrue(MazeEventState.getSpectators().contains(id));
        assertFalse(MazeEventState.getParticipants().contains(id));
        // With the centre at 10 64 10, spectate puts bob at y 74 and x 10.5, that is, 10 above the
        // centre and in the middle of its block.
        assertEquals(74.0, player("bob").method_23318());
        assertEquals(10.5, player("bob").method_23317());
        run("bob /maze leave");
        assertFalse(MazeEventState.getSpectators().contains(id) || MazeEventState.getParticipants().contains(id));
    }

    @Test
    void menuClicksActLikeTheCommandsAndReopen() {
        run("/maze event open", "carol /maze menu");
        // Menu slots 11, 13, 15 and 22 stand for join, spectate, leave and the participant count.
        // A click must act like the command and reopen the menu with updated text.
        assertTrue(player("carol").menuText().contains("11 ✅ Join Event"));
        run("click carol 11");
        assertTrue(MazeEventState.getParticipants().contains(player("carol").method_5667()));
        assertTrue(player("carol").menuText().contains("11 ✅ Du bist dabei"));
        run("click carol 13");
        assertTrue(player("carol").menuText().contains("13 👀 Spectator (aktiv)"));
        run("click carol 15");
        // After slot 15 carol is in neither set, so in this test slot 15 acts as leave.
        assertTrue(MazeEventState.getSpectators().isEmpty() && MazeEventState.getParticipants().isEmpty());
        run("click carol 22");
        assertTrue(player("carol").menuText().contains("Teilnehmer: 0"));
    }

    @Test
    void commandsRefuseBadArguments() {
        run("alice /maze generate 2 5");
        // generate refuses a width below 3 through the argument parser's own message.
        assertEquals("Integer must not be less than 3, found 2", lastMessage("alice"));
        run("alice /maze spectate follow nobody");
        assertEquals("No player was found", lastMessage("alice"));
        // join is run from the console, which has no player, so the command fails before touching
        // the sets.
        run("/maze join");
        assertTrue(logged("[server] A player is required"));
        run("tp alice 500 64 500", "alice /maze generate 3 3 foo");
        assertTrue(player("alice").messages.contains("⚠ Unbekannter Block: foo -> benutze minecraft:stone_bricks"));
        assertTrue(is(500, 64, 504, class_2246.field_10056));
    }

    @Test
    void eventStartPlacesOneMazePerParticipant() {
        run("/maze event open", "alice /maze join", "bob /maze join", "/maze center set 2000 64 0");
        // Starting the event closes joining and builds one maze per participant around the centre
        // at 2000 64 0.
        run("/maze event start 6 6 stone_bricks smooth_stone 5 2");
        assertFalse(MazeEventState.isJoinOpen());
        var a = player("alice").method_24515();
        var b = player("bob").method_24515();
        assertNotEquals(a, b);
        assertTrue(is(a.method_10263(), 63, a.method_10260(), class_2246.field_10170), "alice on her start pad");
        assertTrue(is(b.method_10263(), 63, b.method_10260(), class_2246.field_10170), "bob on his start pad");
        // carol never joined, so her x must stay within 1.0 of 0.5.
        assertEquals(0.5, player("carol").method_23317(), 1.0, "carol did not join");
    }
}
