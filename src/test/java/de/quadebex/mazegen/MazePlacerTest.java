/*
 * Builds mazes through the generate command and checks their footprint, the open entrance, the
 * cleared start and end pads, and the gate carpets and swap items. Gates and items must appear
 * only with a corridor of 2, in bounded numbers.
 */
package de.quadebex.mazegen;

import static de.quadebex.mazegen.Host.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import net.minecraft.class_1542;
import net.minecraft.class_2246;
import net.minecraft.class_2248;

class MazePlacerTest {

    @Test
    void footprintEntranceAndPads() {
        run("join alice", "/op alice", "tp alice 0 64 0", "alice /maze generate 4 5 stone_bricks smooth_stone 1 3");
        // 4 * (3 + 1) + 1 = 17 wide and 5 * (3 + 1) + 1 = 21 deep.
        assertTrue(lastMessage("alice").contains("Fläche=17x21"), lastMessage("alice"));
        // The entrance at z 0 is three blocks wide, matching corridor 3, from x 1 to 3.
        for (int x = 1; x <= 3; x++) assertTrue(is(x, 64, 0, class_2246.field_10124), "entrance open");
        // The start pad is 3x3 from (0, 0). It is cleared from y 64 and also at y 70.
        for (int x = 0; x <= 2; x++) for (int z = 0; z <= 2; z++) {
            assertTrue(is(x, 63, z, class_2246.field_10170), "start pad floor");
            assertTrue(is(x, 64, z, class_2246.field_10124) && is(x, 70, z, class_2246.field_10124), "start pad clear");
        }
        // end pad: 5x5 around x = 1 + 17 - 3 - 1, z = 21 - 1
        for (int x = 12; x <= 16; x++) for (int z = 18; z <= 22; z++) {
            // The centre works out to x 14 and z 20, so the 5x5 pad spans x 12 to 16 and z 18 to
            // 22.
            assertTrue(is(x, 63, z, class_2246.field_10205), "end pad floor");
            assertTrue(is(x, 64, z, class_2246.field_10124), "end pad clear");
        }
    }

    @Test
    void gatesNeedACorridorOfTwoAndAreCapped() {
        // The entity list is read again after generating, so the difference from before counts
        // only the new swap items.
        var entities = server().getOverworld().entities();
        int before = entities.size();
        run("join bob", "/op bob", "tp bob 1000 64 0", "bob /maze generate 30 30 stone_bricks smooth_stone 4 1");
        // With corridor 1 no carpet of the three gate kinds is placed.
        assertEquals(0, carpets(1000, 0, 30), "corridor 1: no gates");
        assertEquals(before, entities.size(), "corridor 1: no swap items");

        run("tp bob 2000 64 0", "bob /maze generate 30 30 stone_bricks smooth_stone 4 2");
        int gateBlocks = carpets(2000, 0, 91);
        // Each gate covers 2x2 = 4 carpet blocks, so 6 to 12 gates give more than 24 and at most
        // 48 blocks.
        assertTrue(gateBlocks > 4 * 6 && gateBlocks <= 4 * 12, "6 to 12 gates of 2x2: " + gateBlocks);
        assertEquals(before + 6, entities.size(), "six swap items");
        // Every entity in the world must be an item, so nothing else was spawned with the swap
        // items.
        assertTrue(entities.stream().allMatch(e -> e instanceof class_1542));
    }

    /**
     * Counts blocks of the three gate carpet kinds at y 64 in a square of side size + 1 starting
     * at (x0, z0).
     */
    private static int carpets(int x0, int z0, int size) {
        int n = 0;
        for (int x = x0; x <= x0 + size; x++) for (int z = z0; z <= z0 + size; z++) {
            for (class_2248 b : new class_2248[]{class_2246.field_10043, class_2246.field_10106, class_2246.field_10338}) {
                if (is(x, 64, z, b)) n++;
            }
        }
        return n;
    }
}
