// Stand-in for Minecraft's Entity (not the game): id, name, world, position and facing.
package net.minecraft;

import java.util.Set;
import java.util.UUID;

public abstract class class_1297 implements class_9015 {
    private final UUID uuid;
    private final String name;
    protected class_1937 world;
    private double x, y, z;
    private float yaw, pitch;

    protected class_1297(UUID uuid, String name, class_1937 world, double x, double y, double z) {
        this.uuid = uuid;
        this.name = name;
        this.world = world;
        setPos(x, y, z);
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public final UUID method_5667() { return uuid; }
    public class_2561 method_5477() { return class_2561.method_43470(name); }
    public String method_5820() { return name; }
    public final double method_23317() { return x; }
    public final double method_23318() { return y; }
    public final double method_23321() { return z; }
    public class_2338 method_24515() { return class_2338.ofFloored(x, y, z); }
    public float method_36454() { return yaw; }
    public float method_36455() { return pitch; }

    public boolean method_48105(class_3218 world, double x, double y, double z, Set<?> flags, float yaw, float pitch, boolean resetCamera) {
        // Only these fields change, and the flags are ignored; Minecraft also moves the entity
        // into the target world.
        this.world = world;
        this.yaw = yaw;
        this.pitch = pitch;
        setPos(x, y, z);
        return true;
    }
}
