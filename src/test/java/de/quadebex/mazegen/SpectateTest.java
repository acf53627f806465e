/*
 * Tests spectator commands. Watching a stage puts the spectator above a stage goal. Following
 * moves the spectator 2 blocks above the target only on ticks that are multiples of 10, and pauses
 * after leave. Rotation sets the yaw from the tick count.
 */
package de.quadebex.mazegen;

import static de.quadebex.mazegen.Host.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import net.minecraft.class_2338;

class SpectateTest {

    @Test
    void spectatorsWatchAStageAndFollowAPlayer() {
        run("join s1", "join t1", "/maze center set 0 64 0", "/maze tournament prepare 2", "s1 /maze spectate stage 20");
        // The watch point is 15 blocks above the goal of stage 16.
        assertEquals(TournamentManagerV3.getStage(16).goalPos().method_10086(15), player("s1").method_24515());

        run("s1 /maze spectate follow t1");
        while (server().method_3780() % 10 != 0) run("tick");
        run("tp t1 30 64 7", "tick 9");
        // After 9 ticks s1 has not moved. The tenth tick moves it to 2 blocks above t1.
        assertNotEquals(new class_2338(30, 66, 7), player("s1").method_24515(), "only every 10 ticks");
        run("tick");
        assertEquals(new class_2338(30, 66, 7), player("s1").method_24515());

        // After leave, s1 stays put although t1 moves.
        run("s1 /maze leave", "tp t1 40 64 7", "tick 10");
        assertEquals(new class_2338(30, 66, 7), player("s1").method_24515(), "paused while no spectator");

        run("s1 /maze spectate rotate on", "tick 10");
        assertEquals(new class_2338(40, 66, 7), player("s1").method_24515());
        // The yaw is (tick mod 360) * 0.5, so it turns half a degree per tick.
        assertEquals((server().method_3780() % 360) * 0.5f, player("s1").method_36454(), "rotation turns the yaw");

        run("s1 /maze spectate unfollow", "tp t1 50 64 7", "tick 10");
        assertEquals(new class_2338(40, 66, 7), player("s1").method_24515());
    }
}
