// Stand-in for the game's class_433 (the pause menu screen); not served, so written here from the mod's calls.
package net.minecraft;

public class class_433 extends class_437 {
    public class_433(boolean showMenu) {
        super(class_2561.method_43470("Game Menu"));
    }
}
