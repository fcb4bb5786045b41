/*
 * Adds local hit feedback when class_636.method_2918 is entered with a target. The feedback
 * applies only when the target is the exact class_745 held in the enabled FakePlayerModule's
 * fakeModel field and method_29504 is false. Particles and a sound are spawned at 60% of the
 * fake's height, then the fake is given a knockback velocity and counters, and module.hit(player)
 * is called. The nested Dummy accessor reads the private fakeModel field.
 */
package BelriVik.Mixins.Hooks;

import app.hud.Client;
import app.hud.FakePlayerModule;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_636;
import net.minecraft.class_745;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_636.class)
public class FakeHitHook {
    @Inject(method = "method_2918", at = @At("HEAD"))
    private void mv$showFakeHit(class_1657 player, class_1297 target, CallbackInfo ci) {
        // Every throwable is swallowed, so a failure here never stops the vanilla method_2918 that
        // follows.
        try {
            if (!(target instanceof class_745 fake)) return;
            if (Client.instance == null || Client.instance.getModuleManager() == null) return;
            FakePlayerModule module = Client.instance.getModuleManager().getModule(FakePlayerModule.class);
            if (module == null || !module.isEnabled()) return;
            // This is an identity comparison, so any other class_745 instance is ignored.
            if (((Dummy) (Object) module).belrivik$fake() != fake) return;
            if (fake.method_29504()) return;

            class_310 mc = class_310.method_1551();
            if (mc == null || mc.field_1687 == null) return;

            double x = fake.method_23317();
            double y = fake.method_23318() + fake.method_17682() * 0.6;
            double z = fake.method_23321();

            for (int i = 0; i < 8; i++) {
                // The x and z spread is -0.3 to 0.3, and vy spans -0.08 to 0.32, biased upward.
                double vx = (Math.random() - 0.5) * 0.6;
                double vy = (Math.random() - 0.2) * 0.4;
                double vz = (Math.random() - 0.5) * 0.6;
                mc.field_1687.method_8406(class_2398.field_11205, x, y, z, vx, vy, vz);
            }

            mc.field_1687.method_8406(class_2398.field_11209, x, y + 0.2, z, 0.0, 0.1, 0.0);
            // The pitch is 0.96 plus 0.08 times a float from the world's field_9229 random source.
            mc.field_1687.method_8486(x, y, z, class_3417.field_15016, class_3419.field_15248, 0.9f, 0.96f + mc.field_1687.field_9229.method_43057() * 0.08f, false);

            // Knock the fake player away from the attacker; fall back to the attacker's facing when overlapping
            class_243 push = fake.method_73189().method_1020(player.method_73189());
            double horizontal = Math.sqrt(push.field_1352 * push.field_1352 + push.field_1350 * push.field_1350);
            // Below 0.0001 the two positions are effectively stacked. The direction then comes
            // from the attacker's method_36454 angle as (-sin, 0, cos), which is already unit
            // length, so horizontal is set to 1.
            if (horizontal < 0.0001) {
                double yaw = Math.toRadians(player.method_36454());
                push = new class_243(-Math.sin(yaw), 0.0, Math.cos(yaw));
                horizontal = 1.0;
            }

            // Keeps 45% of the current velocity, adds 0.42 along the normalized horizontal push,
            // and makes the vertical speed at least 0.34. Example: velocity (0.2, 0, 0) with a
            // push along +x gives (0.51, 0.34, 0).
            class_243 velocity = fake.method_18798().method_1021(0.45);
            fake.method_18800(
                velocity.field_1352 + push.field_1352 / horizontal * 0.42,
                Math.max(0.34, velocity.field_1351 + 0.24),
                velocity.field_1350 + push.field_1350 / horizontal * 0.42
            );
            fake.method_24830(false);
            fake.field_64356 = true;
            fake.field_6235 = 10;
            fake.field_6254 = 10;
            fake.method_5879(player.method_36454());
            module.hit(player);
        } catch (Throwable ignored) {
        }
    }

    @Mixin(value = FakePlayerModule.class, remap = false)
    public interface Dummy {
        @Accessor("fakeModel")
        class_745 belrivik$fake();
    }

}
