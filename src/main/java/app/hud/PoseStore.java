/*
 * Process-wide static store of ten numbered slots of three floats, each with a set flag, plus one
 * active triple with its own flag. setSlot ignores out-of-range slots and isSlotSet returns false
 * for them. The per-slot getters index the arrays directly and throw for indices outside 0 to
 * lastSlot.
 */
package app.hud;

import java.util.Arrays;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class PoseStore {
    private static final int slotCount = 10;
    public static final int lastSlot = slotCount - 1;
    private static final float[] slotFirst = new float[slotCount];
    private static final float[] slotSecond = new float[slotCount];
    private static final float[] slotThird = new float[slotCount];
    /**
     * Marks which slots hold values; readers should check it, since clearSlots resets the flags
     * but leaves the stored floats in place.
     */
    private static final boolean[] slotSet = new boolean[slotCount];
    private static boolean active;
    private static float activeFirst;
    private static float activeSecond;
    private static float activeThird;

    public static boolean isActive() {
        return active;
    }

    public static boolean isSlotSet(int slot) {
        return slot >= 0 && slot < slotCount && slotSet[slot];
    }

    public static float getSlotFirst(int slot) {
        return slotFirst[slot];
    }

    public static float getSlotSecond(int slot) {
        return slotSecond[slot];
    }

    public static float getSlotThird(int slot) {
        return slotThird[slot];
    }

    public static float getActiveFirst() {
        return activeFirst;
    }

    public static float getActiveSecond() {
        return activeSecond;
    }

    public static float getActiveThird() {
        return activeThird;
    }

    public static void setSlot(int slot, float first, float second, float third) {
        if (slot < 0 || slot >= slotCount) return;
        slotFirst[slot] = first;
        slotSecond[slot] = second;
        slotThird[slot] = third;
        slotSet[slot] = true;
    }

    /**
     * Any call turns the active pose on; only clearSlots turns it off again.
     */
    public static void setActive(float first, float second, float third) {
        activeFirst = first;
        activeSecond = second;
        activeThird = third;
        active = true;
    }

    public static void clearSlots() {
        Arrays.fill(slotSet, false);
        // Also turns off the active pose, though its three values are kept.
        active = false;
    }

    private PoseStore() {}
}
