/*
 * Guards three methods of class_636. method_2918 is cancelled for targets that are friends or that
 * NoItemExplosionModule flags. method_2896 and method_2919 end early with class_1269.field_5814
 * when NoItemExplosionModule's block check matches the held stack and hit. Only method_2918 posts
 * an event; the two interaction hooks return early for a null player and otherwise let the
 * original run.
 */
package BelriVik.Mixins.Hooks;

import app.hud.HitEvent;
import app.hud.Client;
import app.hud.NoItemExplosionModule;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_239;
import net.minecraft.class_310;
import net.minecraft.class_3965;
import net.minecraft.class_636;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_636.class)
public abstract class ClientPlayerInteractionManagerHook
{
    /**
     * Checks run in order: friends, then NoItemExplosionModule. An HitEvent is posted only if
     * neither check cancels method_2918.
     */
    @Inject(method = "method_2918", at = @At(value = "HEAD"), cancellable = true)
    public void attack(class_1657 player, class_1297 target, CallbackInfo callbackInfo)
    {
        if (target instanceof class_1657 targetPlayer)
        {
            // The friend check matches the name from the target's method_7334(). A missing client
            // or friend manager skips the check rather than cancelling.
            if (Client.instance != null && Client.instance.getFriendManager() != null && Client.instance.getFriendManager().isFriend(targetPlayer.method_7334().name()))
            {
                callbackInfo.cancel();
                return;
            }
        }

        if (NoItemExplosionModule.shouldCancelEntityExplosion(target))
        {
            callbackInfo.cancel();
            return;
        }

        Client.instance.getEventManager().hookEvent(new HitEvent(target));
    }

    @Inject(method = "method_2896", at = @At("HEAD"), cancellable = true)
    public void interactBlock(class_746 player, class_1268 hand, class_3965 hitResult, CallbackInfoReturnable<class_1269> callbackInfo)
    {
        if (player == null)
        {
            return;
        }

        // The stack checked is the one method_5998 returns for the hand that was passed in.
        if (NoItemExplosionModule.shouldCancelBlockHit(player.method_5998(hand), hitResult))
        {
            // Setting a return value on this cancellable callback ends method_2896 early with
            // class_1269.field_5814 in place of its own result.
            callbackInfo.setReturnValue(class_1269.field_5814);
        }
    }

    @Inject(method = "method_2919", at = @At("HEAD"), cancellable = true)
    public void interactItem(class_1657 player, class_1268 hand, CallbackInfoReturnable<class_1269> callbackInfo)
    {
        if (player == null)
        {
            return;
        }

        // method_2919 receives no hit result, so the one in field_1765 is used. Only a class_3965
        // whose method_17783 is field_1332 goes on to the check; any other kind lets the original
        // run.
        class_239 hitResult = class_310.method_1551().field_1765;
        if (!(hitResult instanceof class_3965 blockHit)
                || hitResult.method_17783() != class_239.class_240.field_1332)
        {
            return;
        }

        if (NoItemExplosionModule.shouldCancelBlockHit(player.method_5998(hand), blockHit))
        {
            callbackInfo.setReturnValue(class_1269.field_5814);
        }
    }
}
