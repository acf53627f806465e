/*
 * Generates a 5x5 maze with seed 42 and corridor 2 at alice's position. It checks the reply, one
 * outer wall block and one floor block, and that building again with the same seed yields an
 * identical wall layer.
 */
package de.quadebex.mazegen;

import static de.quadebex.mazegen.Host.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import net.minecraft.class_2246;

class GenerateTest {

    @Test
    void generateBuildsTheSeededMazeAtThePlayer() {
        run("join alice", "/op alice", "alice /maze generate 5 5 stone_bricks smooth_stone 42 2");
        assertTrue(lastMessage("alice").contains("Seed=42"), lastMessage("alice"));
        // The footprint is cells * (corridor + 1) + 1 blocks per side: 5 * 3 + 1 = 16.
        assertTrue(lastMessage("alice").contains("Fläche=16x16"), lastMessage("alice"));
        // x 15 is the last column of the 16-block footprint that starts at x 0.
        assertTrue(is(15, 64, 5, class_2246.field_10056), "east outer wall");
        assertTrue(is(5, 63, 5, class_2246.field_10360), "corridor floor");

        String first = wallLayer();
        run("alice /maze generate 5 5 stone_bricks smooth_stone 42 2");
        assertEquals(first, wallLayer(), "same seed, same walls");
    }

    /**
     * Encodes layer 64 over x and z 0 to 16 as a string of '#' for wall blocks and '.' for
     * anything else, so two builds can be compared with assertEquals.
     */
    private static String wallLayer() {
        StringBuilder out = new StringBuilder();
        for (int z = 0; z <= 16; z++) for (int x = 0; x <= 16; x++) out.append(is(x, 64, z, class_2246.field_10056) ? '#' : '.');
        return out.toString();
    }
}
