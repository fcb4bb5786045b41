// Stand-in for the game's class_11701 (a block entity render context); not served, so written here from the mod's calls.
package net.minecraft;

public class class_11701 {
    public class_1058 method_73030(class_4730 sprite) {
        return new class_1058();
    }
}
