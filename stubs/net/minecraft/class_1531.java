// Stand-in for the game's class_1531 (ArmorStandEntity); not served, so written here from the mod's calls.
package net.minecraft;

public class class_1531 extends class_1309 {
    public class_1531(class_1937 world) {
        super(world);
    }
}
