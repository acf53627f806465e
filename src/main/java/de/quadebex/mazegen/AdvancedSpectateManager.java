/*
 * Keeps static follow targets and rotation flags per spectator, and moves spectators either once
 * to a stage's spectator position or repeatedly onto a followed player. follow, unfollow and
 * setRotate edit that shared state. tick must be called every server tick; on every tenth call it
 * places each follower two blocks above its target's block.
 */
package de.quadebex.mazegen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * AdvancedSpectateManager — Follow (Tick-Loop), optionale Rotation
 * und Teleport zu einer Stage.
 */
public final class AdvancedSpectateManager {
    private AdvancedSpectateManager() {}

    /**
     * Maps follower id to target id, so a second follow call replaces the follower's previous
     * target.
     */
    private static final Map<UUID, UUID> followTarget = new HashMap<>();
    /**
     * A flag here only has an effect while the same follower also has an entry in followTarget.
     */
    private static final Set<UUID> rotateEnabled = new HashSet<>();
    /**
     * Counts calls to tick; it gates the follow loop and also drives the rotation offset.
     */
    private static int rotTick = 0;

    public static void follow(class_3222 spectator, class_3222 target) {
        followTarget.put(spectator.method_5667(), target.method_5667());
        spectator.method_7353(class_2561.method_43470("👀 Du folgst jetzt: " + target.method_5477().getString()), false);
    }

    public static void unfollow(class_3222 spectator) {
        followTarget.remove(spectator.method_5667());
        spectator.method_7353(class_2561.method_43470("👀 Follow beendet."), false);
    }

    public static void setRotate(class_3222 spectator, boolean enabled) {
        if (enabled) rotateEnabled.add(spectator.method_5667());
        else rotateEnabled.remove(spectator.method_5667());
        spectator.method_7353(class_2561.method_43470("🎥 Kamera-Rotation: " + (enabled ? "AN" : "AUS")), false);
    }

    public static void clearAllFollows() {
        followTarget.clear();
        // Rotation flags are cleared together with follows, so none carry over to a later follow.
        rotateEnabled.clear();
    }

    // ---------- Teleport ----------

    public static void teleportToStage(class_3222 spectator, int preset) {
        TournamentManagerV3.Stage stage = TournamentManagerV3.getStage(preset);
        // A stage that has not been prepared sends the player a hint and leaves them where they
        // are.
        if (stage == null) {
            spectator.method_7353(class_2561.method_43470("⛔ Stage nicht vorbereitet. Nutze /maze tournament prepare"), false);
            return;
        }
        class_3218 world = spectator.method_51469();
        class_2338 pos = stage.spectatorPos();
        // The +0.5 offsets centre the player on the block, and the spectator keeps their own yaw
        // and pitch.
        spectator.method_48105(world, pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5,
                Set.of(), spectator.method_36454(), spectator.method_36455(), false);
        spectator.method_7353(class_2561.method_43470("👀 Zuschauer-TP zu Stage " + preset), false);
    }

    public static void teleportSpectatorsToStage(MinecraftServer server, int preset) {
        for (class_3222 p : server.method_3760().method_14571()) {
            // Only online players listed as event spectators are moved.
            if (MazeEventState.getSpectators().contains(p.method_5667())) {
                teleportToStage(p, preset);
            }
        }
    }

    // ---------- Tick-Loop ----------

    public static void tick(MinecraftServer server) {
        rotTick++;
        if (rotTick % 10 != 0) return; // nur alle 10 Ticks
        // Follow-Loop
        for (Map.Entry<UUID, UUID> e : new ArrayList<>(followTarget.entrySet())) {
            class_3222 spec = server.method_3760().method_14602(e.getKey());
            class_3222 target = server.method_3760().method_14602(e.getValue());
            // Entries for offline players are kept, not removed, so following resumes once both
            // players are online again.
            if (spec == null || target == null) continue;
            if (!MazeEventState.getSpectators().contains(spec.method_5667())) continue;
            class_3218 world = target.method_51469();
            class_2338 targetPos = target.method_24515();
            class_2338 pos = targetPos.method_10086(2);
            float yaw = target.method_36454();
            float pitch = target.method_36455();
            // Adds half a degree per counted tick, modulo 360 ticks; for example, rotTick 370
            // gives (370 % 360) * 0.5 = 5 degrees on top of the target's yaw.
            if (rotateEnabled.contains(spec.method_5667())) yaw += (rotTick % 360) * 0.5f;
            spec.method_48105(world, pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5,
                    Set.of(), yaw, pitch, false);
        }
    }
}
