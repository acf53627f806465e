/*
 * Checks that MazeEventState keeps participants and spectators apart. Joining, spectating,
 * leaving, and replacing either set with setParticipants or setSpectators must each remove the id
 * from the other set. Random UUIDs are used, so no server player is needed.
 */
package de.quadebex.mazegen;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class MazeEventStateTest {

    @Test
    void aPlayerIsNeverParticipantAndSpectator() {
        UUID a = UUID.randomUUID(), b = UUID.randomUUID();
        MazeEventState.join(a);
        MazeEventState.spectate(a);
        assertFalse(MazeEventState.getParticipants().contains(a));
        MazeEventState.join(a);
        assertFalse(MazeEventState.getSpectators().contains(a));
        MazeEventState.leave(a);
        assertFalse(MazeEventState.getParticipants().contains(a));

        MazeEventState.spectate(b);
        // Setting the participants to {b} removes b from the spectators. Because a has left, the
        // spectator set must be empty.
        MazeEventState.setParticipants(Set.of(b));
        assertEquals(Set.of(), MazeEventState.getSpectators());
        // Making a and b spectators must leave no participants.
        MazeEventState.setSpectators(Set.of(a, b));
        assertEquals(Set.of(), MazeEventState.getParticipants());
    }
}
