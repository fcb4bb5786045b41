// Stand-in for the game's class_1541 (TntEntity); not served, so written here from the mod's calls.
package net.minecraft;

public class class_1541 extends class_1297 {
    public class_1541(class_1937 world) {
        super(world);
    }

    /** Stand-in: ticks left before the explosion. */
    public int fuse = 80;

    /** getFuse */
    public int method_6969() {
        return this.fuse;
    }
}
