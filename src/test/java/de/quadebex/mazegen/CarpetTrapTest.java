/*
 * Checks the effect carpets that generated mazes place and the per-player trap cooldown. The
 * participants are set up once for the whole class, so the second test relies on bob already being
 * in the event. alice is made operator because she runs generate.
 */
package de.quadebex.mazegen;

import static de.quadebex.mazegen.Host.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.minecraft.class_1291;
import net.minecraft.class_1294;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;

class CarpetTrapTest {

    @BeforeAll
    static void participants() {
        run("join alice", "/op alice", "join bob", "/maze event open", "alice /maze join", "bob /maze join");
    }

    @Test
    void aGateCarpetGivesItsEffectAndDisappears() {
        run("tp alice 0 64 0", "alice /maze generate 30 30 stone_bricks smooth_stone 9 2");
        class_2248[] gates = {class_2246.field_10043, class_2246.field_10106, class_2246.field_10338};
        class_1291[] effects = {class_1294.field_5904, class_1294.field_5919, class_1294.field_5909};
        for (int i = 0; i < 3; i++) {
            class_2338 gate = find(gates[i], 64, 0, 0, 91, 91);
            // The first of the three carpet kinds that exists is tested and the method returns.
            // The test fails only if none of them appears.
            if (gate == null) continue;
            tp("alice", gate);
            run("tick");
            assertTrue(player("alice").effects().containsKey(effects[i]), "effect of gate " + i);
            // The carpet must be gone at bob's block after it fires.
            assertTrue(is(gate.method_10263(), 64, gate.method_10260(), class_2246.field_10124), "carpet gone");
            return;
        }
        fail("no gate carpet in a 30x30 maze");
    }

    @Test
    void aTrapFiresOncePerStepAndNotWithinItsCooldown() {
        set(5000, 64, 0, class_2246.field_10043);
        set(5003, 64, 0, class_2246.field_10106);
        set(5006, 64, 0, class_2246.field_10338);
        // The carpets are set three blocks apart at x 5000, away from any generated maze.
        run("tp bob 5000 64 0", "tick");
        assertTrue(player("bob").effects().containsKey(class_1294.field_5904));
        run("tp bob 5003 64 0", "tick");
        // Stepping onto the second carpet one tick after the first gives no blindness, because the
        // cooldown is still running.
        assertFalse(player("bob").effects().containsKey(class_1294.field_5919), "within the cooldown");
        // After 25 more ticks the cooldown has run out and the third carpet fires.
        run("tick 25", "tp bob 5006 64 0", "tick");
        assertTrue(player("bob").effects().containsKey(class_1294.field_5909));

        set(5006, 64, 0, class_2246.field_10338);
        run("tick 30");
        assertTrue(player("bob").effects().get(class_1294.field_5909).duration() < 280, "standing still does not fire again");
    }
}
