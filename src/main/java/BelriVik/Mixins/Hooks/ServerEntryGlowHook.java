/*
 * Draws a pulsing purple glow under server list entries whose server ServerAddressResolver
 * recognises, before the entry's own rendering. A sine of the current time drives a 2.4-second
 * pulse. The pulse sets the alpha of four fading outline rings, a vertical gradient fill and a
 * solid left strip.
 */
package BelriVik.Mixins.Hooks;

import app.hud.ServerAddressResolver;

import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_4267;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_4267.class_4270.class)
public abstract class ServerEntryGlowHook {

    /**
     * Holds RGB only, with the alpha byte zero, so each layer's alpha can be OR-ed in.
     */
    @Unique
    private static final int BELRIVIK$PURPLE = 0x00A855F7;
    @Unique
    private static final int BELRIVIK$GLOW = 4;
    @Unique
    private static final float BELRIVIK$PERIOD = 2400.0F;

    @Inject(method = "method_25343", at = @At("HEAD"))
    private void belrivik$glow(class_332 graphics, int mouseX, int mouseY,
                                   boolean hovered, float delta, CallbackInfo ci) {
        class_4267.class_4270 self = (class_4267.class_4270) (Object) this;
        if (!ServerAddressResolver.isKnownHost(self.method_20133())) return;

        int x = self.method_46426();
        int y = self.method_46427();
        int w = self.method_25368();
        int h = self.method_25364();
        if (w <= 0 || h <= 0) return;

        // Time modulo 2400 ms divided by the period gives 0..1; multiplied by 2π, that makes one
        // full sine cycle every 2.4 s, with phase in -1..1.
        float phase = class_3532.method_15374((System.currentTimeMillis() % 2400L) / BELRIVIK$PERIOD * 6.2831855F);
        // heart ranges from 54 to 94: a phase of -1 gives 54 and a phase of 1 gives 94.
        int heart = (int) (54.0F + 40.0F * (0.5F + 0.5F * phase));

        for (int layer = BELRIVIK$GLOW; layer >= 1; layer--) {
            // Outer rings are fainter. Layer 4 has falloff 0.2 and layer 1 has 0.8, so at heart 94
            // their alphas are 10 and 41.
            float falloff = 1.0F - (layer / (float) (BELRIVIK$GLOW + 1));
            int a = (int) (heart * falloff * 0.55F);
            if (a <= 0) continue;
            int c = (a << 24) | BELRIVIK$PURPLE;
            int o = layer;
            // Four one-pixel fills form a ring offset outward by layer pixels: top, bottom, left
            // and right.
            graphics.method_25294(x - o, y - o, x + w + o, y - o + 1, c);
            graphics.method_25294(x - o, y + h + o - 1, x + w + o, y + h + o, c);
            graphics.method_25294(x - o, y - o, x - o + 1, y + h + o, c);
            graphics.method_25294(x + w + o - 1, y - o, x + w + o, y + h + o, c);
        }

        // The gradient alphas heart - 18 and heart + 26 range over 36..76 and 80..120, so both
        // stay within one byte.
        graphics.method_25296(x, y, x + w, y + h,
                (heart - 18) << 24 | BELRIVIK$PURPLE,
                (heart + 26) << 24 | BELRIVIK$PURPLE);

        graphics.method_25294(x, y, x + 2, y + h, 0xE0A855F7);
    }
}
