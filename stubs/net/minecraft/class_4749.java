// Stand-in for the game's class_4749 (the multiplayer warning screen); not served, so written here from the mod's calls.
package net.minecraft;

public class class_4749 extends class_437 {
    private final class_437 field_21841;

    public class_4749(class_437 parent) {
        super(class_2561.method_43470("Multiplayer Warning"));
        this.field_21841 = parent;
    }
}
