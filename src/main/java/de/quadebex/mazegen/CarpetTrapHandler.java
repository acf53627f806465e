package de.quadebex.mazegen;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public final class CarpetTrapHandler {
    private CarpetTrapHandler() {}

    // Letzte Position pro Spieler und Cooldown (in Aufrufzählern) je Spieler
    private static final Map<UUID, class_2338> lastTrapPos = new HashMap<>();
    private static final Map<UUID, Integer> cooldownUntilTick = new HashMap<>();
    /**
     * Shared by all players: every handled call advances it, so a cooldown of 20 spans 20 calls
     * overall, not 20 of one player's calls.
     */
    private static int tickCounter = 0;

    /**
     * Prüft den Block an den Füßen des Spielers auf einen der drei Fallen-Blöcke,
     * wendet den zugehörigen Effekt an und ersetzt die Falle (2x2) danach.
     */
    public static void handle(class_3222 player) {
        if (player == null) return;
        if (!(player.method_51469() instanceof class_3218 world)) return;

        // Calls rejected by the checks above never advance cooldowns.
        tickCounter++;

        UUID playerId = player.method_5667();
        class_2338 underPos = player.method_24515(); // Teppich liegt auf Fußhöhe (1/16 hoch), im Block der Füße

        // Wenn Spieler noch auf gleichem Teppich steht: nichts tun
        class_2338 last = lastTrapPos.get(playerId);
        // Every position is recorded, trap or not, so a trap fires again only after the player
        // moves off it and back.
        if (last != null && last.equals(underPos)) return;

        // Update last pos (wir verarbeiten die Aktivierung nun)
        lastTrapPos.put(playerId, underPos);

        // Cooldown pro Spieler: verhindert sofortige erneute Aktivierung
        Integer cooldown = cooldownUntilTick.get(playerId);
        // The position is stored before this check, so standing on a trap through its whole
        // cooldown never fires it.
        if (cooldown != null && tickCounter < cooldown) return;

        // Effect durations are in ticks at 20 per second, e.g. 12 * 20 = 240.
        class_2680 under = world.method_8320(underPos);

        // 1) erster Fallen-Typ
        if (under.method_27852(class_2246.field_10043)) {
            // Effekt Stufe 1 für 12s
            player.method_6092(new class_1293(class_1294.field_5904, 12 * 20, 1, true, true, true));
            // cooldown 20 Zählschritte
            cooldownUntilTick.put(playerId, tickCounter + 20);
            removeGate(world, underPos);
        }
        // 2) zweiter Fallen-Typ
        else if (under.method_27852(class_2246.field_10106)) {
            // Effekt Stufe 0 für 15s
            player.method_6092(new class_1293(class_1294.field_5919, 15 * 20, 0, true, true, true));
            cooldownUntilTick.put(playerId, tickCounter + 20);
            removeGate(world, underPos);
        }
        // 3) dritter Fallen-Typ
        else if (under.method_27852(class_2246.field_10338)) {
            // Effekt Stufe 1 für 15s
            player.method_6092(new class_1293(class_1294.field_5909, 15 * 20, 1, true, true, true));
            cooldownUntilTick.put(playerId, tickCounter + 20);
            removeGate(world, underPos);
        }
    }

    // Ersetzt Fallen-Blöcke im 2x2-Bereich ab hitPos (nach Osten und Süden)
    private static void removeGate(class_3218 world, class_2338 hitPos) {
        // The full 2x2 is cleared only if hitPos is its north-west block; trap blocks to the west
        // or north stay.
        class_2338[] points = new class_2338[]{
                hitPos,
                hitPos.method_10078(), // east
                hitPos.method_10072(), // south
                hitPos.method_10078().method_10072()
        };
        for (class_2338 pos : points) {
            class_2680 blockState = world.method_8320(pos);
            // Nur Fallen-Blöcke ersetzen
            if (blockState.method_27852(class_2246.field_10043) || blockState.method_27852(class_2246.field_10106) || blockState.method_27852(class_2246.field_10338)) {
                world.method_8501(pos, class_2246.field_10124.method_9564());
            }
        }
    }
}
