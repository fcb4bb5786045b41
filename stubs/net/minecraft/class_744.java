// Stand-in for the game's class_744 (Input, the player's movement input); not served, so written here from the mod's calls.
package net.minecraft;

public class class_744 {
    public class_10185 field_54155 = class_10185.field_54098;
    protected class_241 field_55868 = class_241.field_1340;

    public class_744() {
    }

    /** tick */
    public void method_3129() {
    }

    public class_241 method_3128() {
        return this.field_55868;
    }
}
