/*
 * Tests the swap item. A participant who picks it up and uses it trades places with the other
 * participant and uses the item up. A player outside the event, or a participant with nobody to
 * swap with, is refused and keeps the item.
 */
package de.quadebex.mazegen;

import static de.quadebex.mazegen.Host.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.class_1268;
import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_2338;

class TeleportSwapTest {

    @BeforeEach
    void noParticipants() {
        // Only participants are cleared, so players and world state from earlier tests remain.
        MazeEventState.getParticipants().clear();
    }

    @Test
    void pickedUpItemSwapsTheParticipantsAndIsUsedUp() {
        run("join alice", "/op alice", "join bob", "/maze event open", "alice /maze join", "bob /maze join",
                "tp bob 40 64 40", "alice /maze generate 9 9 stone_bricks smooth_stone 3 2");
        // The item comes from the 9x9 maze with corridor 2, and the test takes the first overworld
        // entity as that item.
        class_1542 item = (class_1542) server().getOverworld().entities().get(0);
        // Moving alice onto the item and ticking once puts it in her main hand.
        run("tp alice " + item.method_23317() + " 64.0 " + item.method_23321(), "tick");
        assertSame(MazeGenMod.TELEPORT_SWAP_ITEM, player("alice").method_5998(class_1268.MAIN_HAND).getItem());

        class_2338 alice = player("alice").method_24515();
        run("use alice");
        assertEquals(new class_2338(40, 64, 40), player("alice").method_24515());
        // alice lands where bob stood, and bob where alice stood.
        assertEquals(alice, player("bob").method_24515());
        assertTrue(player("alice").method_5998(class_1268.MAIN_HAND).isEmpty(), "used up");
    }

    @Test
    void outsidersAndLonePlayersAreRefusedAndKeepTheItem() {
        // carol is not in the event and dave is its only participant, so each use must be refused
        // in a different way.
        run("join carol", "join dave", "/maze event open", "dave /maze join");
        for (String name : new String[]{"carol", "dave"}) {
            player(name).method_7270(new class_1799(MazeGenMod.TELEPORT_SWAP_ITEM));
            run("use " + name);
            assertFalse(player(name).method_5998(class_1268.MAIN_HAND).isEmpty(), name + " keeps the item");
        }
        assertEquals("⛔ Du bist nicht im Maze-Event.", player("carol").messages.get(player("carol").messages.size() - 1));
        assertEquals("⛔ Zu wenig Spieler zum Tauschen.", lastMessage("dave"));
    }
}
