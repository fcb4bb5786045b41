// Stand-in for the game's class_1937 (World); not served, so written here from the mod's calls. Holds its entities and time.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1937 implements class_1920 {
    protected final List<class_1297> entities = new ArrayList<>();
    protected long time;

    public boolean method_8608() {
        return true;
    }

    public final class_5819 field_9229 = class_5819.method_43047();
    /** Stand-in: the blocks set in this world (air elsewhere). */
    public final java.util.Map<class_2338, class_2680> blocks = new java.util.HashMap<>();

    public class_2680 method_8320(class_2338 pos) {
        return this.blocks.getOrDefault(pos, class_2246.field_10124.method_9564());
    }

    /** getBottomY */
    public int method_31607() {
        return -64;
    }

    /** getOtherEntities: entities but one whose boxes meet the box */
    public java.util.List<class_1297> method_8333(class_1297 except, class_238 box, java.util.function.Predicate<? super class_1297> predicate) {
        java.util.List<class_1297> found = new ArrayList<>();
        for (class_1297 e : this.entities) if (e != except && e.method_5829().method_994(box) && predicate.test(e)) found.add(e);
        return found;
    }

    /** getLightLevel: no light sources here, open sky everywhere */
    public int method_8314(class_1944 type, class_2338 pos) {
        return type == class_1944.field_9284 ? 15 : 0;
    }

    /** raycast: walks the segment in small steps and stops in the first block that is not air */
    @Override
    public class_3965 method_17742(class_3959 context) {
        class_243 from = context.start, delta = context.end.method_1020(from);
        int steps = Math.max(1, (int) Math.ceil(delta.method_1033() * 20));
        class_2338 last = new class_2338((int) Math.floor(from.field_1352), (int) Math.floor(from.field_1351), (int) Math.floor(from.field_1350));
        for (int i = 1; i <= steps; i++) {
            class_243 p = from.method_1019(delta.method_1021((double) i / steps));
            class_2338 pos = new class_2338((int) Math.floor(p.field_1352), (int) Math.floor(p.field_1351), (int) Math.floor(p.field_1350));
            if (!this.method_8320(pos).method_26215()) {
                class_2350 side = pos.method_10264() != last.method_10264() ? (pos.method_10264() < last.method_10264() ? class_2350.field_11036 : class_2350.field_11033)
                        : pos.method_10263() != last.method_10263() ? (pos.method_10263() < last.method_10263() ? class_2350.field_11034 : class_2350.field_11039)
                        : (pos.method_10260() < last.method_10260() ? class_2350.field_11035 : class_2350.field_11043);
                return new class_3965(p, side, pos, false);
            }
            last = pos;
        }
        return class_3965.method_17778(context.end, class_2350.field_11036, last);
    }

    public class_3610 method_8316(class_2338 pos) {
        return class_3610.EMPTY;
    }

    /** addParticle: particles go to the client's particle manager. */
    public void method_8406(class_2394 effect, double x, double y, double z, double velocityX, double velocityY, double velocityZ) {
        class_310.method_1551().field_1713.method_3056(effect, x, y, z, velocityX, velocityY, velocityZ);
    }

    /** playSound at a position: goes to the client's sound manager. */
    public void method_8486(double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch, boolean useDistance) {
        class_310.method_1551().method_1483().method_4873(new class_1113() {
            public class_2960 method_4775() { return sound.comp_3319(); }
            public double method_4784() { return x; }
            public double method_4779() { return y; }
            public double method_4778() { return z; }
        });
    }

    /** Stand-in: the difficulty, a plain value. */
    public class_1267 difficulty = class_1267.field_5802;
    /** Stand-in: the environment attribute values. */
    public final class_12206.Source attributes = new class_12206.Source();

    /** getDifficulty */
    public class_1267 method_8407() {
        return this.difficulty;
    }

    /** the environment attribute lookup */
    public class_12206.Source method_75728() {
        return this.attributes;
    }

    /** Stand-in: the weather gradients. */
    public float rainGradient, thunderGradient;

    /** getRainGradient / getThunderGradient (delta ignored: plain values) */
    public float method_8430(float delta) {
        return this.rainGradient;
    }

    public float method_8478(float delta) {
        return this.thunderGradient * this.rainGradient;
    }

    /** setRainGradient / setThunderGradient */
    public void method_8519(float value) {
        this.rainGradient = value;
    }

    public void method_8496(float value) {
        this.thunderGradient = value;
    }

    /** is the position in a loaded chunk: the stand-in world is loaded everywhere */
    public boolean method_24794(class_2338 pos) {
        return true;
    }
}
