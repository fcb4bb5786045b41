// Stand-in for the game's class_1092 (BakedModelManager); not served, so written here from the mod's calls.
package net.minecraft;

public class class_1092 {
    private final class_1092.Special special = new class_1092.Special();

    /** the renderer of block models drawn in a special way */
    public class_1092.Special method_65756() {
        return this.special;
    }

    /** Stand-in for the special block model renderer: counts what it was asked to draw. */
    public static final class Special {
        public int drawn;

        public void method_65535(class_2248 block, class_811 mode, class_4587 matrices, class_11659 queue, int light, int overlay, int seed) {
            this.drawn++;
        }
    }
}
