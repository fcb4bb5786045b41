/*
 * Stores a growable list of timed matrix operations (translate along one axis, rotate about one
 * axis around a pivot, or scale) in parallel arrays indexed by entry, and replays those whose
 * inclusive tick window contains a given tick onto a matrix stack. All add methods go through
 * addEntry, and clear only resets the count, so the arrays keep their capacity and old values are
 * overwritten on reuse. apply walks entries from the last added to the first, so the newest
 * operation is applied to the matrix first. isEmpty and isActiveAt let callers skip apply when
 * nothing would change.
 */
package app.hud;

import java.util.Arrays;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_4587;
import net.minecraft.class_7833;

@Environment(value=EnvType.CLIENT)
public final class TransformTimeline {
    /**
     * apply switches on the literal values 0 to 5 and treats every other code as scale, so these
     * values must stay in step with that switch.
     */
    private static final byte TYPE_TRANSLATE_X = 0;
    private static final byte TYPE_TRANSLATE_Y = 1;
    private static final byte TYPE_TRANSLATE_Z = 2;
    private static final byte TYPE_ROTATE_X = 3;
    private static final byte TYPE_ROTATE_Y = 4;
    private static final byte TYPE_ROTATE_Z = 5;
    private static final byte TYPE_SCALE = 6;
    /**
     * Number of valid slots; array slots at or past this index hold leftovers and are never read.
     */
    private int entryCount;
    private byte[] entryTypes = new byte[32];
    private int[] startTicks = new int[32];
    private int[] endTicks = new int[32];
    /**
     * Translation distance or rotation in degrees; scale entries store 0 here and ignore it.
     */
    private float[] amount = new float[32];
    /**
     * Rotation pivot for rotate entries, or the per-axis factors for scale entries; translate
     * entries store 0.
     */
    private float[] pivotX = new float[32];
    private float[] pivotY = new float[32];
    private float[] pivotZ = new float[32];

    public final void clear() {
        this.entryCount = 0;
    }

    // Applies every entry active at the given tick, newest first.
    public final void apply(int nowTick, class_4587 matrices) {
        // Each call composes onto the stack's current matrix, so order changes the result; walking
        // backwards applies the newest entry first.
        for (int i = this.entryCount - 1; i >= 0; --i) {
            // Both ends are inclusive: a window of 5 to 10 is active at ticks 5 and 10 but not 11,
            // and one with end below start is never active.
            if (nowTick < this.startTicks[i] || nowTick > this.endTicks[i]) continue;
            switch (this.entryTypes[i]) {
                case 0: {
                    matrices.method_46416(this.amount[i], 0.0f, 0.0f);
                    break;
                }
                case 1: {
                    matrices.method_46416(0.0f, this.amount[i], 0.0f);
                    break;
                }
                case 2: {
                    matrices.method_46416(0.0f, 0.0f, this.amount[i]);
                    break;
                }
                case 3: {
                    matrices.method_49278(class_7833.field_40714.rotationDegrees(this.amount[i]), this.pivotX[i], this.pivotY[i], this.pivotZ[i]);
                    break;
                }
                case 4: {
                    matrices.method_49278(class_7833.field_40716.rotationDegrees(this.amount[i]), this.pivotX[i], this.pivotY[i], this.pivotZ[i]);
                    break;
                }
                case 5: {
                    matrices.method_49278(class_7833.field_40718.rotationDegrees(this.amount[i]), this.pivotX[i], this.pivotY[i], this.pivotZ[i]);
                    break;
                }
                // Covers type 6 and any other code, scaling by the pivot values, so factors of 1.2
                // on each axis enlarge by 20%.
                default: {
                    matrices.method_22905(this.pivotX[i], this.pivotY[i], this.pivotZ[i]);
                }
            }
        }
    }

    public final void addTranslateX(int startTick, int endTick, float amount) {
        this.addEntry((byte)0, startTick, endTick, amount, 0.0f, 0.0f, 0.0f);
    }

    public final void addTranslateY(int startTick, int endTick, float amount) {
        this.addEntry((byte)1, startTick, endTick, amount, 0.0f, 0.0f, 0.0f);
    }

    public final void addTranslateZ(int startTick, int endTick, float amount) {
        this.addEntry((byte)2, startTick, endTick, amount, 0.0f, 0.0f, 0.0f);
    }

    public final void addRotateX(int startTick, int endTick, float degrees, float pivotX, float pivotY, float pivotZ) {
        this.addEntry((byte)3, startTick, endTick, degrees, pivotX, pivotY, pivotZ);
    }

    public final void addRotateY(int startTick, int endTick, float degrees, float pivotX, float pivotY, float pivotZ) {
        this.addEntry((byte)4, startTick, endTick, degrees, pivotX, pivotY, pivotZ);
    }

    public final void addRotateZ(int startTick, int endTick, float degrees, float pivotX, float pivotY, float pivotZ) {
        this.addEntry((byte)5, startTick, endTick, degrees, pivotX, pivotY, pivotZ);
    }

    public final void addScale(int startTick, int endTick, float pivotX, float pivotY, float pivotZ) {
        this.addEntry((byte)6, startTick, endTick, 0.0f, pivotX, pivotY, pivotZ);
    }

    public final boolean isEmpty() {
        return this.entryCount == 0;
    }

    /**
     * Same inclusive test as apply, so it returns true exactly when apply would change the matrix
     * at that tick.
     */
    public final boolean isActiveAt(int nowTick) {
        for (int i = 0; i < this.entryCount; ++i) {
            if (this.startTicks[i] > nowTick || nowTick > this.endTicks[i]) continue;
            return true;
        }
        return false;
    }

    /**
     * When full, all seven arrays are doubled together so they always share one length; the 33rd
     * entry grows them from 32 to 64. The count equals a length of at least 32 at that point, so
     * the new capacity is never zero.
     */
    private void addEntry(byte type, int startTick, int endTick, float amount, float pivotX, float pivotY, float pivotZ) {
        if (this.entryCount == this.entryTypes.length) {
            int newCap = this.entryCount * 2;
            this.entryTypes = Arrays.copyOf(this.entryTypes, newCap);
            this.startTicks = Arrays.copyOf(this.startTicks, newCap);
            this.endTicks = Arrays.copyOf(this.endTicks, newCap);
            this.amount = Arrays.copyOf(this.amount, newCap);
            this.pivotX = Arrays.copyOf(this.pivotX, newCap);
            this.pivotY = Arrays.copyOf(this.pivotY, newCap);
            this.pivotZ = Arrays.copyOf(this.pivotZ, newCap);
        }
        // Post-increment claims the slot at the old count and publishes the new count in one step.
        int index = this.entryCount++;
        this.entryTypes[index] = type;
        this.startTicks[index] = startTick;
        this.endTicks[index] = endTick;
        this.amount[index] = amount;
        this.pivotX[index] = pivotX;
        this.pivotY[index] = pivotY;
        this.pivotZ[index] = pivotZ;
    }
}
