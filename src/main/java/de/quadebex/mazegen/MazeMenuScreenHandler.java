/*
 * Builds a 27-slot chest-style menu whose fixed item stacks act as buttons for joining, leaving or
 * spectating the maze event, followed by the player's own inventory and hotbar. The constructor
 * reads MazeEventState once to choose the labels, so the text shows the state at the moment the
 * menu was built. Clicks on the top grid go to handleButton, which changes MazeEventState and
 * messages the player, and then MazeGenMod.openMenu is called so the labels can be drawn again
 * from the new state. Clicks elsewhere get the default handling.
 */
package de.quadebex.mazegen;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3917;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

public class MazeMenuScreenHandler extends class_1703 {
    /**
     * Holds the button and pane stacks for grid indices 0–26; the constructor sizes it to 27.
     */
    private final class_1277 inv;
    private final class_3222 player;

    /**
     * These are indices into inv and also menu slot ids, because the grid slots are added first.
     * 11, 13 and 15 sit in the middle row, and 22 is the centre of the bottom row.
     */
    private static final int SLOT_JOIN = 11;
    private static final int SLOT_SPEC = 13;
    private static final int SLOT_LEAVE = 15;
    private static final int SLOT_INFO = 22;

    public MazeMenuScreenHandler(int syncId, class_1661 playerInv, class_3222 player) {
        super(class_3917.field_17326, syncId);
        this.player = player;
        this.inv = new class_1277(27);

        // Fill background with panes
        class_1799 pane = named(class_1802.field_8871, " ");
        // Each slot gets its own copy of the pane; the four button slots are overwritten below.
        for (int i = 0; i < inv.method_5439(); i++) inv.method_5447(i, pane.method_7972());

        // Membership is read only here. isPart decides the join label and either flag enables the
        // leave hint.
        boolean isPart = MazeEventState.getParticipants().contains(player.method_5667());
        boolean isSpec = MazeEventState.getSpectators().contains(player.method_5667());

        inv.method_5447(SLOT_JOIN, named(class_1802.field_19049,
                isPart ? "✅ Du bist dabei" : "✅ Join Event",
                isPart ? "Du bist bereits Teilnehmer." : (MazeEventState.isJoinOpen() ? "Klicke um beizutreten." : "Event ist geschlossen.")
        ));

        inv.method_5447(SLOT_LEAVE, named(class_1802.field_19058,
                "❌ Leave",
                isPart || isSpec ? "Klicke um zu verlassen." : "Du bist nicht im Event."
        ));

        inv.method_5447(SLOT_SPEC, named(class_1802.field_27070,
                isSpec ? "👀 Spectator (aktiv)" : "👀 Spectate",
                "Klicke um als Zuschauer dabei zu sein."
        ));

        inv.method_5447(SLOT_INFO, named(class_1802.field_8529,
                "ℹ Event Info",
                "Status: " + (MazeEventState.isJoinOpen() ? "OFFEN" : "GESCHLOSSEN"),
                "Teilnehmer: " + MazeEventState.getParticipants().size(),
                "Zuschauer: " + MazeEventState.getSpectators().size(),
                "Center: " + centerText()
        ));

        // Top inventory slots (locked)
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                int idx = col + row * 9;
                // Grid index is col + row × 9, on an 18-pixel pitch from (8, 18). LockedSlot
                // refuses insert and removal for any path that reaches the default slot logic.
                this.method_7621(new LockedSlot(inv, idx, 8 + col * 18, 18 + row * 18));
            }
        }

        // Player inventory
        for (int i = 0; i < 3; i++) {
            for (int l = 0; l < 9; l++) {
                // Player indices 9–35 come next as menu ids 27–53, and the hotbar (0–8) follows as
                // 54–62. The slotId < 27 test in the click handler relies on the grid being added first.
                this.method_7621(new class_1735(playerInv, l + i * 9 + 9, 8 + l * 18, 18 + 66 + i * 18));
            }
        }
        for (int i = 0; i < 9; i++) {
            // The hotbar sits at y = 142, below the three inventory rows at 84, 102 and 120.
            this.method_7621(new class_1735(playerInv, i, 8 + i * 18, 18 + 124));
        }
    }

    /**
     * Formats the stored center for the info button as "x y z", or a placeholder when
     * MazeEventState has no center for the player's world.
     */
    private String centerText() {
        class_2338 c = MazeEventState.getCenter(player.method_51469());
        if (c == null) return "(nicht gesetzt)";
        return c.method_10263() + " " + c.method_10264() + " " + c.method_10260();
    }

    /**
     * Sets a custom name and, only when at least one lore string is given, a lore component with
     * one line per string. named(item, " ") therefore yields a stack with a blank-looking name and
     * no lore.
     */
    private static class_1799 named(class_1792 item, String name, String... lore) {
        class_1799 s = new class_1799(item);
        s.method_57379(class_9334.field_49631, class_2561.method_43470(name));
        if (lore != null && lore.length > 0) {
            List<class_2561> lines = Arrays.stream(lore).<class_2561>map(class_2561::method_43470).toList();
            s.method_57379(class_9334.field_49632, new class_9290(lines));
        }
        return s;
    }

    @Override
    public class_1799 method_7601(class_1657 player, int index) {
        // Returning the empty stack for every index disables shift-click transfers in both
        // directions.
        return class_1799.field_8037;
    }

    @Override
    public boolean method_7597(class_1657 player) {
        // Any player may keep the menu open; no distance or block check is made.
        return true;
    }

    @Override
    public void method_7593(int slotId, int button, class_1713 actionType, class_1657 clicker) {
        // Clickers that are not server players get the default behaviour.
        if (!(clicker instanceof class_3222 sp)) {
            super.method_7593(slotId, button, actionType, clicker);
            return;
        }

        // Only handle top GUI slots
        if (slotId < 0 || slotId >= 27) {
            super.method_7593(slotId, button, actionType, clicker);
            return;
        }

        // Every grid click, including clicks on background panes, stops here. super is not called,
        // so no stack can be picked up from the grid.
        handleButton(slotId, sp);

        // refresh GUI
        MazeGenMod.openMenu(sp);
    }

    /**
     * Dispatches by slot id. Any other id, including SLOT_INFO, does nothing. Join is refused with
     * a message while isJoinOpen() is false; leave and spectate have no such check.
     */
    private void handleButton(int slotId, class_3222 sp) {
        UUID u = sp.method_5667();

        if (slotId == SLOT_JOIN) {
            if (!MazeEventState.isJoinOpen()) {
                sp.method_7353(class_2561.method_43470("⛔ Das Event ist aktuell geschlossen."), false);
                return;
            }
            MazeEventState.join(u);
            sp.method_7353(class_2561.method_43470("✅ Du bist dem Maze-Event beigetreten!"), false);
            return;
        }

        // The leave message is sent even when the player was in neither list.
        if (slotId == SLOT_LEAVE) {
            MazeEventState.leave(u);
            sp.method_7353(class_2561.method_43470("❌ Du hast das Maze-Event verlassen."), false);
            return;
        }

        if (slotId == SLOT_SPEC) {
            MazeEventState.spectate(u);
            sp.method_7353(class_2561.method_43470("👀 Du bist jetzt Zuschauer."), false);

            MazeGenMod.teleportToSpectate(sp);
            return;
        }
    }

    /**
     * A grid slot that rejects both inserting stacks (method_7680) and taking them (method_7674),
     * so the button items stay in place.
     */
    private static final class LockedSlot extends class_1735 {
        LockedSlot(class_1277 inv, int index, int x, int y) {
            super(inv, index, x, y);
        }

        @Override
        public boolean method_7680(class_1799 stack) {
            return false;
        }

        @Override
        public boolean method_7674(class_1657 playerEntity) {
            return false;
        }
    }
}
