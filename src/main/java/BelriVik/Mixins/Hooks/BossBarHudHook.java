package BelriVik.Mixins.Hooks;

import java.util.Map;
import java.util.UUID;

import net.minecraft.class_337;
import net.minecraft.class_345;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** The boss bars shown by the boss bar HUD, read by AntiRelogLeave. */
@Mixin(class_337.class)
public interface BossBarHudHook {
    @Accessor("field_2060")
    Map<UUID, class_345> belrivik$getBossBars();
}
