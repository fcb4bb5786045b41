// Stand-in for the game's class_1665 (PersistentProjectileEntity); not served, so written here from the mod's calls.
package net.minecraft;

public class class_1665 extends class_1297 {
    public class_1665(class_1937 world) {
        super(world);
    }
}
