// Stand-in for the game's class_2802 (ChunkManager; the stand-in's chunks are views of the world's block map); not served, so written here from the mod's calls.
package net.minecraft;

public class class_2802 {
    private final class_1937 world;

    public class_2802(class_1937 world) {
        this.world = world;
    }

    /** getChunk */
    public class_2791 method_12121(int x, int z, class_2806 status, boolean create) {
        return new class_2791(this.world, x, z);
    }
}
