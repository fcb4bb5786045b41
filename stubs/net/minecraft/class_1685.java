// Stand-in for the game's class_1685 (TridentEntity); not served, so written here from the mod's calls.
package net.minecraft;

public class class_1685 extends class_1665 {
    public class_1685(class_1937 world) {
        super(world);
    }
}
