/*
 * Holds the server-wide, static state of a single maze event: whether joining is open, the
 * participant and spectator sets, default maze sizes, and one event centre per dimension. The
 * join, spectate and set methods keep the two sets disjoint, and the centre accessors share one
 * dimension-keyed map.
 */
package de.quadebex.mazegen;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.class_3218;

/**
 * Server-weiter Zustand eines (einzelnen) Maze-Events.
 */
public final class MazeEventState {
    private MazeEventState() {}

    // Letztes Event-Zentrum je Dimension
    private static final Map<String, class_2338> CENTER_BY_DIM = new HashMap<>();

    // Anmeldung
    private static boolean joinOpen = false;
    private static final Set<UUID> participants = new HashSet<>();
    private static final Set<UUID> spectators = new HashSet<>();

    // Standardwerte für die Maze-Generierung
    public static int defaultWidth = 20;
    public static int defaultHeight = 20;
    public static int defaultCorridor = 2;
    public static int defaultMargin = 8;

    public static boolean isJoinOpen() { return joinOpen; }
    public static void setJoinOpen(boolean open) { joinOpen = open; }

    /**
     * Both getters hand out the live internal sets, so adding to them directly skips the
     * mutual-exclusion step.
     */
    public static Set<UUID> getParticipants() { return participants; }
    public static Set<UUID> getSpectators() { return spectators; }

    // Teilnehmer und Zuschauer schließen sich gegenseitig aus
    public static void setParticipants(Set<UUID> uuids) {
        // Replaces the whole set, then strips the same UUIDs from spectators; e.g. A spectating
        // and setParticipants({A}) leaves A only among participants.
        participants.clear();
        participants.addAll(uuids);
        spectators.removeAll(uuids);
    }

    public static void setSpectators(Set<UUID> uuids) {
        spectators.clear();
        spectators.addAll(uuids);
        participants.removeAll(uuids);
    }

    public static void join(UUID uuid) { participants.add(uuid); spectators.remove(uuid); }
    /**
     * Removes the UUID from both sets, so the player ends up in neither role.
     */
    public static void leave(UUID uuid) { participants.remove(uuid); spectators.remove(uuid); }
    public static void spectate(UUID uuid) { spectators.add(uuid); participants.remove(uuid); }

    // Zentrum
    public static class_2338 getCenter(class_3218 world) {
        // Keyed by the dimension id string; returns null until setCenter has run for that
        // dimension.
        return CENTER_BY_DIM.get(world.method_27983().method_29177().toString());
    }

    public static void setCenter(class_3218 world, class_2338 pos) {
        CENTER_BY_DIM.put(world.method_27983().method_29177().toString(), pos);
    }

    public static void clearCenter(class_3218 world) {
        CENTER_BY_DIM.remove(world.method_27983().method_29177().toString());
    }
}
