// Stand-in for the game's class_442 (TitleScreen); not served, so written here from the mod's calls.
package net.minecraft;

public class class_442 extends class_437 {
    public class_442() {
        super(class_2561.method_43470("Title"));
    }
}
