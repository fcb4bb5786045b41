/*
 * Hooks three points of class_465 rendering. After method_71085 returns, a SlotRenderContext is
 * posted through the event manager; it carries the graphics, the field_2787 value, the field_2776
 * and field_2800 offsets, and the mouse position. Just before method_71085 calls method_64508,
 * HotbarItemHighlighter draws with this screen, so its output is issued before that call's
 * drawing. At the start of method_2380, the call is cancelled when ShulkerPreviewModule is enabled
 * and shouldPreview accepts field_2787.
 */
package BelriVik.Mixins.Hooks;

import app.hud.Client;
import app.hud.HotbarItemHighlighter;
import app.hud.ShulkerPreviewModule;
import app.hud.SlotRenderContext;

import net.minecraft.class_1735;
import net.minecraft.class_332;
import net.minecraft.class_465;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_465.class)
public abstract class HandledScreenHook {
    /**
     * Nullable, so both SlotRenderContext and shouldPreview may receive null.
     */
    @Shadow
    @Nullable
    protected class_1735 field_2787;

    @Shadow
    protected int field_2776;

    @Shadow
    protected int field_2800;

    @Inject(method = "method_71085", at = @At("RETURN"))
    private void belrivik$afterHandledScreenRender(
            class_332 graphics,
            int mouseX,
            int mouseY,
            float delta,
            CallbackInfo ci
    ) {
        if (Client.instance != null && Client.instance.getEventManager() != null) {
            // Posted at RETURN, after all of method_71085's own drawing calls, and skipped when
            // the client or event manager is missing.
            Client.instance.getEventManager().hookEvent(new SlotRenderContext(
                    graphics,
                    this.field_2787,
                    this.field_2776,
                    this.field_2800,
                    mouseX,
                    mouseY
            ));
        }
    }

    @Inject(
            method = "method_71085",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_465;method_64508(Lnet/minecraft/class_332;II)V"
            )
    )
    private void belrivik$highlightBehindSlots(
            class_332 graphics,
            int mouseX,
            int mouseY,
            float delta,
            CallbackInfo ci
    ) {
        // Anchored to the method_64508 invocation without a shift, so this runs immediately before
        // that call.
        HotbarItemHighlighter.highlight(graphics, (class_465<?>) (Object) this);
    }

    @Inject(method = "method_2380", at = @At("HEAD"), cancellable = true)
    private void belrivik$hideVanillaShulkerTooltip(
            class_332 graphics,
            int mouseX,
            int mouseY,
            CallbackInfo ci
    ) {
        if (Client.instance == null || Client.instance.getModuleManager() == null) {
            return;
        }

        ShulkerPreviewModule module = Client.instance.getModuleManager().getModule(ShulkerPreviewModule.class);
        if (module != null && module.isEnabled() && ShulkerPreviewModule.shouldPreview(this.field_2787)) {
            // Cancelling at HEAD skips method_2380 entirely for this call. When the client, module
            // manager or module is missing or disabled, vanilla runs as usual.
            ci.cancel();
        }
    }

}
