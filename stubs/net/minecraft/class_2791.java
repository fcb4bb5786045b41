// Stand-in for the game's class_2791 (Chunk, a column of 16-block sections); not served, so written here from the mod's calls.
package net.minecraft;

public class class_2791 {
    private final class_1937 world;
    private final int x, z;

    public class_2791(class_1937 world, int x, int z) {
        this.world = world;
        this.x = x;
        this.z = z;
    }

    /** getBottomY */
    public int method_31607() {
        return this.world.method_31607();
    }

    /** getSectionArray: from the bottom up to y 320 */
    public class_2826[] method_12006() {
        int min = this.method_31607() >> 4;
        class_2826[] sections = new class_2826[(320 >> 4) - min];
        for (int i = 0; i < sections.length; i++) sections[i] = new class_2826(this.world, this.x << 4, (min + i) << 4, this.z << 4);
        return sections;
    }
}
