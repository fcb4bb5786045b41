// Stand-in for the game's class_8113 (DisplayEntity and its class_8123 (TextDisplayEntity)); not served, so written here from the mod's calls.
package net.minecraft;

public abstract class class_8113 extends class_1297 {
    public class_8113(class_1937 world) {
        super(world);
    }

    /** TextDisplayEntity */
    public static class class_8123 extends class_8113 {
        /** Stand-in: the text shown. */
        public class_2561 text = class_2561.method_43470("");

        public class_8123(class_1937 world) {
            super(world);
        }

        /** getText */
        public class_2561 method_48915() {
            return this.text;
        }
    }
}
