// Stand-in for the game's class_4076 (ChunkSectionPos); not served, so written here from the mod's calls.
package net.minecraft;

public class class_4076 {
    /** asLong: x and z in 22 bits each, y in 20 */
    public static long method_18685(int x, int y, int z) {
        return ((long) x & 0x3FFFFFL) << 42 | ((long) y & 0xFFFFFL) | ((long) z & 0x3FFFFFL) << 20;
    }
}
