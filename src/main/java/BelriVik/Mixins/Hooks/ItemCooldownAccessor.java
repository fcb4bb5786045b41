/*
 * Accessor exposing two private fields of the cooldown class: its cooldown entry map keyed by
 * identifier, and its current tick counter.
 */
package BelriVik.Mixins.Hooks;

import java.util.Map;

import net.minecraft.class_1796;
import net.minecraft.class_2960;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_1796.class)
public interface ItemCooldownAccessor {
    @Accessor("field_8024")
    Map<class_2960, ?> belrivik$entries();

    @Accessor("field_8025")
    int belrivik$tick();
}
