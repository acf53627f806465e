// Stand-in for Minecraft's StatusEffectInstance (not the game): an effect, its remaining ticks and level.
package net.minecraft;

public final class class_1293 {
    private final class_1291 effect;
    private int duration;
    private final int amplifier;

    public class_1293(class_1291 effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    public class_1291 effect() { return effect; }
    public int duration() { return duration; }
    public int amplifier() { return amplifier; }

    /** One tick passes; false once the effect has run out. */
    boolean tick() { return --duration > 0; }

    @Override
    public String toString() {
        return effect.id() + " " + (amplifier + 1) + " (" + duration + " ticks)";
    }
}
