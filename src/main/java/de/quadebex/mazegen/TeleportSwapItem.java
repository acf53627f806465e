/*
 * On a server-side use by an event participant, collects every online participant in the user's
 * world, shuffles their block positions among them and moves each player to the position assigned
 * to them. One item is taken from the used stack only after all moves succeed; every earlier
 * refusal sends a message and keeps the item.
 */
package de.quadebex.mazegen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public class TeleportSwapItem extends class_1792 {
    public TeleportSwapItem(class_1792.class_1793 settings) {
        super(settings);
    }

    @Override
    public class_1269 method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        // On the client the use ends here with field_5812 and nothing is moved.
        if (world.method_8608()) return class_1269.field_5812;

        if (!(user instanceof class_3222 sp)) return class_1269.field_5811;

        // nur Event-Teilnehmer
        if (!MazeEventState.getParticipants().contains(sp.method_5667())) {
            sp.method_7353(class_2561.method_43470("⛔ Du bist nicht im Maze-Event."), false);
            return class_1269.field_5814;
        }

        class_3218 sw = sp.method_51469();
        MinecraftServer server = sw.method_8503();
        if (server == null) return class_1269.field_5814;

        // Teilnehmer in der gleichen Welt
        List<class_3222> players = new ArrayList<>();
        for (class_3222 p : server.method_3760().method_14571()) {
            UUID id = p.method_5667();
            if (!MazeEventState.getParticipants().contains(id)) continue;
            if (!p.method_51469().method_27983().equals(sw.method_27983())) continue;
            players.add(p);
        }
        // The user counts toward the two, since they passed the participant check and are in this
        // world.
        if (players.size() < 2) {
            sp.method_7353(class_2561.method_43470("⛔ Zu wenig Spieler zum Tauschen."), false);
            return class_1269.field_5814;
        }

        // aktuelle Positionen merken
        List<class_2338> poses = new ArrayList<>();
        // method_24515 block positions, and the move below targets their x/z centre, so sub-block
        // offsets are not kept.
        for (class_3222 p : players) poses.add(p.method_24515());

        // Positionen zufällig mischen
        List<class_2338> shuffled = new ArrayList<>(poses);
        // The shuffle is seeded from the world's random source, so each use draws a new order.
        Collections.shuffle(shuffled, new Random(sw.method_8409().method_43055()));
        // falls zufällig gleich, um eins rotieren
        boolean allSame = true;
        for (int i = 0; i < poses.size(); i++) {
            if (!poses.get(i).equals(shuffled.get(i))) { allSame = false; break; }
        }
        if (allSame) {
            // [A,B,C] rotated by 1 becomes [C,A,B]; only the fully unchanged order is rotated, so
            // a shuffle can still leave some players in place.
            Collections.rotate(shuffled, 1);
        }

        // teleport
        for (int i = 0; i < players.size(); i++) {
            class_3222 p = players.get(i);
            class_2338 to = shuffled.get(i);
            class_3218 w = p.method_51469();
            p.method_48105(w, to.method_10263() + 0.5, to.method_10264(), to.method_10260() + 0.5, Set.of(), p.method_36454(), p.method_36455(), false);
            p.method_7353(class_2561.method_43470("🔁 Teleport-Swap!"), true);
        }

        // Item verbrauchen
        class_1799 stack = sp.method_5998(hand);
        // Reached only after every player was moved, so refused uses keep the item.
        stack.method_7934(1);
        return class_1269.field_5812;
    }
}
