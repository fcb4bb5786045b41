/*
 * Reads equipment stacks from a class_1309 through method_6118, covering the four armour slots in
 * ARMOR_SLOTS and the two held slots. Null input gives an empty list or the field_8037 stack.
 */
package app.hud;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1799;

/**
 * Helper methods for gathering worn armour and held-item stacks.
 */
@Environment(EnvType.CLIENT)
public final class ArmorUtils {
    private static final class_1304[] ARMOR_SLOTS = new class_1304[]{
            class_1304.field_6166,
            class_1304.field_6172,
            class_1304.field_6174,
            class_1304.field_6169
    };

    private ArmorUtils() {
    }

    public static List<class_1799> getArmorStacks(class_1309 living) {
        List<class_1799> stacks = new ArrayList<>(ARMOR_SLOTS.length);
        if (living != null) {
            // Walks the slots backwards, so list position k holds the stack that
            // getArmorStack(living, 3 − k) returns.
            for (int i = ARMOR_SLOTS.length - 1; i >= 0; i--) {
                class_1799 stack = living.method_6118(ARMOR_SLOTS[i]);
                stacks.add(stack);
            }
        }
        return stacks;
    }

    public static class_1799 getArmorStack(class_1309 living, int index) {
        // Null entities and indices outside 0..3 yield the shared field_8037 stack.
        if (living == null || index < 0 || index >= ARMOR_SLOTS.length) {
            return class_1799.field_8037;
        }
        return living.method_6118(ARMOR_SLOTS[index]);
    }

    public static List<class_1799> getHeldStacks(class_1309 living) {
        if (living == null) {
            return List.of();
        }
        class_1799 mainStack = living.method_6118(class_1304.field_6173);
        class_1799 stack = living.method_6118(class_1304.field_6171);
        // Returns an immutable two-element list with field_6173 first, then field_6171.
        return List.of(mainStack, stack);
    }
}
