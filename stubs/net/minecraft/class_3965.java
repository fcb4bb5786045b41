// Stand-in for the game's class_3965 (BlockHitResult); not served, so written here from the mod's calls.
package net.minecraft;

public class class_3965 extends class_239 {
    private final class_243 pos;
    private final class_2350 side;
    private final class_2338 blockPos;
    private boolean missed;

    /** createMissed: a ray that hit no block */
    public static class_3965 method_17778(class_243 pos, class_2350 side, class_2338 blockPos) {
        class_3965 result = new class_3965(pos, side, blockPos, false);
        result.missed = true;
        return result;
    }

    public class_3965(class_243 pos, class_2350 side, class_2338 blockPos, boolean insideBlock) {
        this.pos = pos;
        this.side = side;
        this.blockPos = blockPos;
    }

    public class_243 method_17784() {
        return this.pos;
    }

    public class_2338 method_17777() {
        return this.blockPos;
    }

    public class_2350 method_17780() {
        return this.side;
    }

    @Override
    public class_240 method_17783() {
        return this.missed ? class_240.field_1333 : class_240.field_1332;
    }
}
