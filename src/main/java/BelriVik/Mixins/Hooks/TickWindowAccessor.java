package BelriVik.Mixins.Hooks;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes the start and end ticks of the targeted entry. */
@Mixin(targets = "net/minecraft/class_1796$class_1797")
public interface TickWindowAccessor
{
    /**
     * The accessor names must match the target's field names exactly. A name that no longer exists
     * makes mixin fail when the class loads.
     */
    @Accessor("comp_3083")
    int belrivik$startTick();

    @Accessor("comp_3084")
    int belrivik$endTick();
}
