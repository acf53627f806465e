/*
 * Runs a four-player tournament stage through the console host and checks the coloured carpets of
 * its arena. Stepping onto the carpet held in pink must swap the player with another active
 * participant. The carpets held in yellow, lightBlue and purple must give the effects named in the
 * assertion messages: speed, blindness and slowness.
 */
package de.quadebex.mazegen;

import static de.quadebex.mazegen.Host.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import net.minecraft.class_1294;
import net.minecraft.class_2246;
import net.minecraft.class_2338;

class ArenaTrapTest {

    @Test
    void arenaCarpetsHitActivePlayers() {
        run("join a1", "join a2", "join a3", "join a4", "/maze event open", "a1 /maze join", "a2 /maze join", "a3 /maze join",
                "a4 /maze join", "/maze center set 0 64 0", "/maze tournament prepare 9", "/maze tournament start 32", "tick 61");
        // Each position is the first carpet of that kind found in layer 64 between (0, 0) and
        // (240, 240), scanning row by row. It is null if that square holds none.
        class_2338 yellow = find(class_2246.field_10512, 64, 0, 0, 240, 240);
        class_2338 lightBlue = find(class_2246.field_10290, 64, 0, 0, 240, 240);
        class_2338 purple = find(class_2246.field_10510, 64, 0, 0, 240, 240);
        class_2338 pink = find(class_2246.field_10393, 64, 0, 0, 240, 240);
        tp("a4", pink);
        run("tick", "tick");
        assertNotEquals(pink, player("a4").method_24515(), "a4 was swapped away");
        long onPink = server().method_3760().method_14571().stream().filter(p -> p.method_24515().equals(pink)).count();
        assertEquals(1, onPink, "another active player stands on the pink carpet, and is not swapped back");
        assertTrue(logged("🌀 Chaos! a4 und "));

        // All three players are moved before a single tick, so every effect check covers the same
        // tick.
        tp("a1", yellow);
        tp("a2", lightBlue);
        tp("a3", purple);
        run("tick");
        assertTrue(player("a1").effects().containsKey(class_1294.field_5904), "yellow: speed");
        assertTrue(player("a2").effects().containsKey(class_1294.field_5919), "light blue: blindness");
        assertTrue(player("a3").effects().containsKey(class_1294.field_5909), "purple: slowness");
    }
}
