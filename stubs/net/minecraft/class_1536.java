// Stand-in for the game's class_1536 (FishingBobberEntity); not served, so written here from the mod's calls.
package net.minecraft;

public class class_1536 extends class_1297 {
    public class_1536(class_1937 world) {
        super(world);
    }
}
