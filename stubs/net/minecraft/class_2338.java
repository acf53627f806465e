// Stand-in for Minecraft's BlockPos (not the game): integer x y z.
package net.minecraft;

public record class_2338(int method_10263, int method_10264, int method_10260) {
    public static class_2338 ofFloored(double x, double y, double z) {
        return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public class_2338 method_10069(int dx, int dy, int dz) {
        return new class_2338(method_10263 + dx, method_10264 + dy, method_10260 + dz);
    }

    public class_2338 method_10086(int distance) { return method_10069(0, distance, 0); }
    public class_2338 method_10074() { return method_10069(0, -1, 0); }
    public class_2338 method_10078() { return method_10069(1, 0, 0); }
    public class_2338 method_10072() { return method_10069(0, 0, 1); }

    public double method_10262(class_2338 other) {
        double dx = method_10263 - other.method_10263, dy = method_10264 - other.method_10264, dz = method_10260 - other.method_10260;
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * Prints "x y z", where the game prints BlockPos{x=..., y=..., z=...}.
     */
    @Override
    public String toString() {
        return method_10263 + " " + method_10264 + " " + method_10260;
    }
}
