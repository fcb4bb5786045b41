/*
 * At the end of method_25394 for every class_437, draws an AutoReconnect countdown, but only when
 * the instance is a class_419; other screens return at once.
 */
package BelriVik.Mixins.Hooks;

import app.hud.AutoReconnect;

import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_419;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_437.class)
public abstract class ScreenHook
{
    @Shadow
    public int field_22789;

    @Shadow
    public int field_22790;

    @Inject(method = "method_25394", at = @At("TAIL"))
    private void belrivik$drawCountdown(class_332 context, int mouseX, int mouseY, float delta, CallbackInfo callbackInfo)
    {
        if (!(((class_437) (Object) this) instanceof class_419))
        {
            return;
        }

        // A negative value means no countdown is drawn; 0 is still drawn.
        int m = AutoReconnect.getSecondsLeft();
        if (m < 0)
        {
            return;
        }

        class_310 client = class_310.method_1551();
        if (client == null || client.field_1772 == null)
        {
            return;
        }

        String text = "BelriVik: переподключение через " + m + " с";
        // The text combines a fixed label with the seconds value m. It is drawn at x equal to half
        // of field_22789 and y equal to field_22790 minus 44, so a screen of 428 by 240 places it
        // at 214, 196.
        context.method_25300(client.field_1772, text, this.field_22789 / 2, this.field_22790 - 44, 0xFF9AA6C4);
    }
}
