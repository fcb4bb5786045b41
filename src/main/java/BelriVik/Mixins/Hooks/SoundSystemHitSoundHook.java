/*
 * Suppresses vanilla player-attack and hurt sounds in class_1144 when HitSoundModule decides to.
 * Both the immediate method_4873 and the delayed method_4872 consult belrivik$muted at their head.
 * The first then returns field_60956 instead of playing, and the second is cancelled.
 */
package BelriVik.Mixins.Hooks;

import app.hud.Client;
import app.hud.HitSoundModule;

import net.minecraft.class_1113;
import net.minecraft.class_1140;
import net.minecraft.class_1144;
import net.minecraft.class_2960;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1144.class)
public abstract class SoundSystemHitSoundHook {
    @Inject(
            method = "method_4873(Lnet/minecraft/class_1113;)Lnet/minecraft/class_1140$class_11518;",
            at = @At("HEAD"),
            cancellable = true
    )
    private void belrivik$muteVanillaHitSounds(class_1113 sound, CallbackInfoReturnable<class_1140.class_11518> cir) {
        if (belrivik$muted(sound)) cir.setReturnValue(class_1140.class_11518.field_60956);
    }

    @Inject(
            method = "method_4872(Lnet/minecraft/class_1113;I)V",
            at = @At("HEAD"),
            cancellable = true
    )
    private void belrivik$muteDelayedVanillaHitSounds(class_1113 sound, int delay, CallbackInfo ci) {
        if (belrivik$muted(sound)) ci.cancel();
    }

    @Unique
    private static boolean belrivik$muted(class_1113 sound) {
        // Any missing piece lets the sound play: no sound, no client, no manager, no module, or a
        // disabled module.
        if (sound == null || Client.instance == null || Client.instance.getModuleManager() == null) return false;
        HitSoundModule module = Client.instance.getModuleManager().getModule(HitSoundModule.class);
        if (module == null || !module.isEnabled()) return false;

        class_2960 id = sound.method_4775();
        // Only sounds in the minecraft namespace are considered.
        if (id == null || !"minecraft".equals(id.method_12836())) return false;

        final String path = id.method_12832();
        // A path starting with entity.player.attack counts as an attack sound. Otherwise a path
        // containing .hurt, such as entity.player.hurt, qualifies. Any other path plays normally.
        final boolean attack = path.startsWith("entity.player.attack");
        if (!attack && !path.contains(".hurt")) return false;

        // The entity is read only when the sound also implements SoundEntityAccessor; otherwise
        // null is passed. Whatever shouldPlayAt returns becomes the mute decision, so a true
        // result silences the vanilla sound.
        final var entity = sound instanceof SoundEntityAccessor accessor ? accessor.belrivik$entity() : null;
        return module.shouldPlayAt(attack, entity, sound.method_4784(), sound.method_4779(), sound.method_4778());
    }
}
