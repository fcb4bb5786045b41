/*
 * Posts a DamageContext to the client event manager when a class_1309 enters method_6078 while its
 * world's method_8608 is true. It does the same when method_5711 receives status 3, using a null
 * source.
 */
package BelriVik.Mixins.Hooks;

import app.hud.Client;
import app.hud.DamageContext;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1282;
import net.minecraft.class_1309;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_1309.class)
public class LivingEntityMixin {

    @Inject(method = "method_6078", at = @At("HEAD"))

    private void onDeath(class_1282 source, CallbackInfo info) {
        final class_1309 entity = (class_1309) (Object) this;

        // Returns early unless method_8608 is true.
        if (!entity.method_73183().method_8608())
            return;

        final DamageContext context = new DamageContext(entity, source);
        Client.instance.getEventManager().hookEvent(context);
    }

    @Inject(method = "method_5711", at = @At("HEAD"))

    private void handleStatus(byte status, CallbackInfo info) {
        // status 3 marks an entity death
        if (status == 3) {
            final class_1309 entity = (class_1309) (Object) this;

            // This path has no source, so DamageContext handlers must accept a null source.
            final DamageContext context = new DamageContext(entity, (class_1282) null);
            Client.instance.getEventManager().hookEvent(context);
        }
    }

}
