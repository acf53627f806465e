// Stand-in for Minecraft's Item (not the game).
package net.minecraft;

public class class_1792 {
    public class_1792(class_1793 settings) {
    }

    public class_1269 method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        return class_1269.field_5811;
    }

    /** Stack size and registry key are taken and not modelled: the stand-in does not stack items. */
    public static class class_1793 {
        public class_1793 method_7889(int maxCount) {
            return this;
        }

        public class_1793 method_63686(class_5321<class_1792> registryKey) {
            return this;
        }
    }
}
