// Stand-in for Minecraft's BossBar (not the game): name, fill, colour and style.
package net.minecraft;

import java.util.UUID;

public abstract class class_1259 {
    private class_2561 name;
    private float percent;
    private final class_1260 color;

    protected class_1259(UUID uuid, class_2561 name, class_1260 color, class_1261 style) {
        // The uuid and style arguments are dropped; Minecraft's boss bar keeps both.
        this.name = name;
        this.color = color;
    }

    public void method_5408(float percent) { this.percent = percent; }
    public void method_5413(class_2561 name) { this.name = name; }

    @Override
    public String toString() {
        return name.getString() + " [" + Math.round(percent * 100) + "% " + color + "]";
    }

    public enum class_1260 {
        field_5780("blue"), field_5785("green");

        private final String name;

        class_1260(String name) { this.name = name; }

        @Override
        public String toString() { return name; }
    }

    public enum class_1261 {
        field_5795
    }
}
