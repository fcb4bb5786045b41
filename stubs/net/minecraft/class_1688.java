// Stand-in for the game's class_1688 (AbstractMinecartEntity); not served, so written here from the camera's update, which
// turns a minecart's rider in a branch of its own. The stand-in world has no minecart to ride.
package net.minecraft;

public abstract class class_1688 extends class_1297 {
    protected class_1688(class_1937 world) {
        super(world);
    }
}
