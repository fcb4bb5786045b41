// Stand-in for the game's class_2826 (ChunkSection, 16x16x16 blocks); not served, so written here from the mod's calls.
package net.minecraft;

public class class_2826 {
    private final class_1937 world;
    private final int x, y, z;

    public class_2826(class_1937 world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** getBlockState at section-local coordinates */
    public class_2680 method_12254(int lx, int ly, int lz) {
        return this.world.method_8320(new class_2338(this.x + lx, this.y + ly, this.z + lz));
    }

    /** isEmpty: only air */
    public boolean method_38292() {
        for (class_2338 p : this.world.blocks.keySet()) {
            if (p.method_10263() >> 4 == this.x >> 4 && p.method_10264() >> 4 == this.y >> 4 && p.method_10260() >> 4 == this.z >> 4) return false;
        }
        return true;
    }
}
