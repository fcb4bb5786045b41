// Stand-in for Sodium's SodiumWorldRenderer; not served, so written here from the mod's calls. Sodium is absent here, so there is no instance.
package net.caffeinemc.mods.sodium.client.render;

public class SodiumWorldRenderer {
    private static SodiumWorldRenderer instance;

    public static SodiumWorldRenderer instanceNullable() {
        return instance;
    }

    public boolean isBoxVisible(double x1, double y1, double z1, double x2, double y2, double z2) {
        return true;
    }
}
