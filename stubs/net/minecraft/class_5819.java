// Stand-in for the game's class_5819 (Random); not served, so written here from the mod's calls.
package net.minecraft;

public class class_5819 {
    private final java.util.Random random = new java.util.Random();

    public static class_5819 method_43047() {
        return new class_5819();
    }

    public void method_43052(long seed) {
        this.random.setSeed(seed);
    }

    public float method_43057() {
        return this.random.nextFloat();
    }

    public int method_43048(int bound) {
        return this.random.nextInt(bound);
    }

    /** create with a seed */
    public static class_5819 method_43049(long seed) {
        class_5819 r = new class_5819();
        r.method_43052(seed);
        return r;
    }
}
