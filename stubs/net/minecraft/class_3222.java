// Stand-in for Minecraft's ServerPlayerEntity (not the game): what reaches the player (chat, titles,
// action bar, boss bars) and the menu it has open.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.OptionalInt;
import java.util.Set;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    public final class_3244 field_13987 = new class_3244(this);
    private final MinecraftServer server;
    public final List<String> messages = new ArrayList<>();
    public final Set<class_3213> bossBars = new LinkedHashSet<>();
    public String title, subtitle, actionBar;
    /** 0 for a plain player, 4 once /op made it an operator. */
    public int permissionLevel;
    public class_1703 menu;
    private class_2561 menuTitle;
    private int syncId;

    public class_3222(MinecraftServer server, class_3218 world, GameProfile profile) {
        super(world, profile);
        this.server = server;
    }

    public class_3218 method_51469() { return (class_3218) world; }

    public boolean method_5687(int level) { return permissionLevel >= level; }

    /** Chat or action bar, without printing it. */
    public void receive(class_2561 text, boolean overlay) {
        if (overlay) actionBar = text.getString();
        else messages.add(text.getString());
    }

    public void method_7353(class_2561 text, boolean overlay) {
        receive(text, overlay);
        if (!overlay) server.log("[" + method_5820() + "] " + text.getString());
    }

    /**
     * Here the id only grows, an open menu is replaced without being closed, and a null menu still
     * gets an id; the game closes the old screen, wraps the id within 1..100 and returns empty
     * when no menu is made.
     */
    public OptionalInt method_17355(class_3908 factory) {
        menu = factory.createMenu(++syncId, getInventory(), this);
        menuTitle = factory.method_5476();
        server.log("[" + method_5820() + "] " + menuText());
        return OptionalInt.of(syncId);
    }

    /** The menu's title and its named slots, e.g. menu "Maze Event" | 11 Join (Klicke ...) */
    public String menuText() {
        if (menu == null) return "no menu";
        StringBuilder out = new StringBuilder("menu \"" + menuTitle.getString() + "\"");
        for (int i = 0; i < menu.slots.size(); i++) {
            class_1799 stack = menu.slots.get(i).getStack();
            class_2561 name = stack.get(class_9334.field_49631);
            if (name == null || name.getString().isBlank()) continue;
            out.append(" | ").append(i).append(' ').append(name.getString());
            class_9290 lore = stack.get(class_9334.field_49632);
            if (lore != null) out.append(" (").append(String.join(", ", lore.lines().stream().map(class_2561::getString).toList())).append(')');
        }
        return out.toString();
    }

    /**
     * Title fade packets and the clear packet's reset flag change nothing here.
     */
    void onPacket(class_2596 packet) {
        if (packet instanceof class_5904 p) title = p.text().getString();
        else if (packet instanceof class_5903 p) subtitle = p.text().getString();
        else if (packet instanceof class_5888) title = subtitle = null;
    }
}
