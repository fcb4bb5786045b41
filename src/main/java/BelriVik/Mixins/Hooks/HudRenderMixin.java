/*
 * Hooks the vanilla HUD renderer to hide several overlays (and the scoreboard) when NoRenderModule
 * reports their option hidden, and to swap the hotbar and crosshair for module-driven versions.
 * Lookups for InterfaceModule and CrosshairModule are cached in static fields that checkModules
 * refreshes at most every 500 ms; the crosshair, scoreboard and hotbar hooks call it before
 * reading them. Each scoreboard draw runs as a sequence: the HEAD hook resets flags and may push a
 * translated matrix, the fill redirect accumulates the painted bounds, and the RETURN hook pops
 * the matrix and passes the bounds to the interface module. Unless BetterHud draws the hotbar, the
 * hotbar hook redraws the vanilla layout itself and records slot positions in PoseStore.
 */
package BelriVik.Mixins.Hooks;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import app.hud.AppleSkinModule;
import app.hud.Client;
import app.hud.FreeLookModule;
import app.hud.HotbarItemHighlighter;
import app.hud.NoRenderModule;
import app.hud.PoseStore;
import gne.InterfaceModule;
import gne.BetterHud;
import app.hud.CrosshairModule;
import app.hud.ExtraTabModule;

import net.minecraft.class_10799;
import net.minecraft.class_1297;
import net.minecraft.class_1306;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_266;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_329;
import net.minecraft.class_332;
import net.minecraft.class_4061;
import net.minecraft.class_746;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_329.class)
public abstract class HudRenderMixin {
    /**
     * Shadow of the per-slot item renderer, which renderHotbar calls for each slot; every such
     * call also runs the highlight hook injected at its head.
     */
    @Shadow
    protected abstract void method_1762(
            class_332 context,
            int x,
            int y,
            class_9779 renderTickCounter,
            class_1657 player,
            class_1799 stack,
            int seed
    );


    /**
     * Only renderHotbar draws these six sprites: 45310 as the 182x22 bar, 45311 as the 24x23
     * selection frame, 45312 and 45313 as the 29x24 offhand frame on the left or right, and 45314
     * and 45315 as the 18x18 attack-indicator background and its partly filled overlay.
     */
    @Final
    @Shadow
    private static class_2960 field_45310;
    @Final
    @Shadow
    private static class_2960 field_45311;
    @Final
    @Shadow
    private static class_2960 field_45312;
    @Final
    @Shadow
    private static class_2960 field_45313;
    @Shadow
    @Final
    private static class_2960 field_45314;
    @Shadow
    @Final
    private static class_2960 field_45315;




    /**
     * The check ignores texture and opacity, so while the option is hidden every call to this
     * overlay method is cancelled. require = 1 makes mixin application fail if the target is
     * missing.
     */
    @Inject(method = "method_31977", at = @At("HEAD"), cancellable = true, require = 1)
    private void belrivik$hidePumpkin(final class_332 context,
                                          final class_2960 texture,
                                          final float opacity,
                                          final CallbackInfo ci) {
        if (NoRenderModule.shouldHide("Тыква на голове")) {
            ci.cancel();
        }
    }

    /**
     * Refreshed only by checkModules and stays null until the module manager exists; readers must
     * null-check it and may see a value up to 500 ms old.
     */
    @Unique
    private static InterfaceModule cachedHud;

    /**
     * Per-instance state for a single scoreboard draw: the HEAD hook sets it, the fill redirect
     * updates it, and the RETURN hook consumes it.
     */
    @Unique
    private boolean belrivik$scoreboardPushed;
    @Unique
    private int belrivik$scoreLeft;
    @Unique
    private int belrivik$scoreTop;
    @Unique
    private int belrivik$scoreRight;
    @Unique
    private int belrivik$scoreBottom;
    /**
     * Stays false until the first fill of the current draw; it tells the redirect whether to seed
     * the four bounds or widen them.
     */
    @Unique
    private boolean belrivik$scoreMeasured;

    /**
     * Runs before each slot item is drawn, including the calls renderHotbar makes below, so the
     * highlight is painted before the item.
     */
    @Inject(method = "method_1762", at = @At("HEAD"))
    private void belrivik$highlightHotbarItem(
            final class_332 context,
            final int x,
            final int y,
            final class_9779 renderTickCounter,
            final class_1657 player,
            final class_1799 stack,
            final int seed,
            final CallbackInfo ci
    ) {
        HotbarItemHighlighter.highlight(context, stack, x, y);
    }

    @Inject(method = "method_32598", at = @At("HEAD"), cancellable = true, require = 1)
    private void belrivik$hideSpyglass(final class_332 context, final float scale,
                                           final CallbackInfo ci) {
        if (NoRenderModule.shouldHide("Подзорная труба")) {
            ci.cancel();
        }
    }

    @Inject(method = "method_1735", at = @At("HEAD"), cancellable = true, require = 1)
    private void belrivik$hideVignette(final class_332 context, final class_1297 entity,
                                           final CallbackInfo ci) {
        if (NoRenderModule.shouldHide("Виньетка")) {
            ci.cancel();
        }
    }

    /**
     * The shader event gets the current context and tick counter before it is fired. The status
     * bars are drawn at HEAD, before the vanilla HUD body.
     */
    @Inject(method = "method_55805", at = @At(value = "HEAD"))
    private void renderMainHud(class_332 context, class_9779 tickCounter, CallbackInfo ci) {
        Client.instance.getEventManager().getShaderHandEvent2D().setContext(context, tickCounter);
        Client.instance.getEventManager().hookEvent(Client.instance.getEventManager().getShaderHandEvent2D());
        // BetterHud's bars replace the vanilla ones; AppleSkin marks saturation on whichever food bar shows.
        BetterHud betterHud = belrivik$betterHud();
        if (betterHud != null && betterHud.isHealthEnabled()) betterHud.renderStatusBars(context);
        else if (AppleSkinModule.getInstance() != null) AppleSkinModule.getInstance().renderHud(context);
        if (betterHud != null && betterHud.isExpEnabled()) betterHud.renderMountBar(context);
    }

    /**
     * Looks the module up on every call, with no caching, and returns it only when it is
     * registered and enabled, so callers need just a null check before its per-feature flags.
     */
    @Unique
    private static BetterHud belrivik$betterHud() {
        BetterHud betterHud = Client.instance.getModuleManager().getModule(BetterHud.class);
        return betterHud != null && betterHud.isEnabled() ? betterHud : null;
    }

    @Unique
    private static CrosshairModule cachedCrosshair;
    @Unique
    private static long lastModuleCheck = 0;

    /**
     * Compares wall-clock millis, and lastModuleCheck starts at 0, so the first call always
     * refreshes. The timestamp advances even when Client is not ready, which can leave the caches
     * null for another 500 ms.
     */
    @Unique
    private static void checkModules() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastModuleCheck > 500) {
            if (Client.instance != null && Client.instance.getModuleManager() != null) {
                cachedHud = Client.instance.getModuleManager().getModule(InterfaceModule.class);
                cachedCrosshair = Client.instance.getModuleManager().getModule(CrosshairModule.class);
            }
            lastModuleCheck = currentTime;
        }
    }

    @Inject(method = "method_1736", at = @At("HEAD"), cancellable = true)
    private void renderCrosshair(class_332 context, class_9779 tickCounter, CallbackInfo ci) {
        checkModules();
        // Cancelling at HEAD skips the whole vanilla crosshair. Because the cache can lag,
        // toggling the crosshair module takes effect within about 500 ms.
        if ((cachedCrosshair != null && cachedCrosshair.isEnabled()) || ExtraTabModule.isExtraTabActive()) {
            ci.cancel();
        }
    }



    /**
     * The perspective check inside the crosshair draw is forced true whenever
     * FreeLookModule.shouldFreeLook() is, so the crosshair draws as if that check had passed.
     */
    @ModifyExpressionValue(method = "method_1736", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_5498;method_31034()Z"), require = 1)
    private boolean belrivik$crosshairInThirdPerson(boolean original) {
        return original || FreeLookModule.shouldFreeLook();
    }

    @Redirect(method = "method_55804", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_304;method_1434()Z"))
    private boolean belrivik$holdTab(class_304 instance) {
        // The real key state is always read first. With smooth tab enabled it is fed into the
        // module's updateAnimation every frame, and the module's result replaces what the caller
        // sees.
        boolean pressed = instance.method_1434();
        if (Client.instance == null || Client.instance.getModuleManager() == null) return pressed;
        ExtraTabModule tabList = Client.instance.getModuleManager().getModule(ExtraTabModule.class);
        if (tabList != null && tabList.isEnabled() && tabList.isSmoothTab()) {
            return tabList.updateAnimation(pressed);
        }
        return pressed;
    }

    /**
     * Скрывает скорборд, либо сдвигает его на смещение перетаскивания из модуля.
     */
    @Inject(method = "method_1757(Lnet/minecraft/class_332;Lnet/minecraft/class_266;)V",
            at = @At("HEAD"), cancellable = true)
    private void belrivik$gateScoreboard(final class_332 context, final class_266 objective, final CallbackInfo ci) {
        // A cancelled HEAD means the RETURN hook never runs, so both flags are reset here at the
        // start of each draw; otherwise stale values from an earlier draw could cause a stray pop
        // or a drag with old bounds.
        checkModules();
        belrivik$scoreboardPushed = false;
        belrivik$scoreMeasured = false;
        if (NoRenderModule.shouldHide("Скорборд")) {
            // The cancel comes before any push, so a matrix is never left pushed without its
            // matching pop.
            ci.cancel();
            return;
        }
        if (cachedHud == null || !cachedHud.isEnabled() || !cachedHud.isScoreboardEnabled()) return;

        int dx = cachedHud.getDragOffsetX();
        int dy = cachedHud.getDragOffsetY();
        // With a zero offset nothing is pushed and scoreboardPushed stays false, so the RETURN
        // hook pops nothing.
        if (dx == 0 && dy == 0) return;

        // The translation lives only on the matrix stack. The fill redirect sees untranslated
        // arguments: with dx = -20, a fill at x1 = 300 appears at 280 but is recorded as 300.
        context.method_51448().pushMatrix();
        context.method_51448().translate(dx, dy);
        belrivik$scoreboardPushed = true;
    }

    /** fill(x1,y1,x2,y2,color) копит границы всего что покрасил скорборд. */
    @Redirect(method = "method_1757(Lnet/minecraft/class_332;Lnet/minecraft/class_266;)V",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_332;method_25294(IIIII)V"))
    private void belrivik$measureScoreboard(final class_332 context, final int x1, final int y1, final int x2, final int y2, final int color) {
        // The original fill is always performed before the bounds are updated, so measuring never
        // changes what is drawn.
        context.method_25294(x1, y1, x2, y2, color);
        if (belrivik$scoreMeasured) {
            // Fills of (10,5,50,15) then (8,15,50,25) give left 8, top 5, right 50, bottom 25.
            belrivik$scoreLeft = Math.min(belrivik$scoreLeft, x1);
            belrivik$scoreTop = Math.min(belrivik$scoreTop, y1);
            belrivik$scoreRight = Math.max(belrivik$scoreRight, x2);
            belrivik$scoreBottom = Math.max(belrivik$scoreBottom, y2);
        } else {
            belrivik$scoreLeft = x1;
            belrivik$scoreTop = y1;
            belrivik$scoreRight = x2;
            belrivik$scoreBottom = y2;
            belrivik$scoreMeasured = true;
        }
    }

    /**
     * Runs only when HEAD did not cancel. The pop happens only if a push was recorded, and
     * dragElement gets the untranslated bounds only if at least one fill ran and the module is
     * still enabled with its scoreboard option on.
     */
    @Inject(method = "method_1757(Lnet/minecraft/class_332;Lnet/minecraft/class_266;)V",
            at = @At("RETURN"))
    private void belrivik$endScoreboard(final class_332 context, final class_266 objective, final CallbackInfo ci) {
        if (belrivik$scoreboardPushed) {
            belrivik$scoreboardPushed = false;
            context.method_51448().popMatrix();
        }
        if (belrivik$scoreMeasured && cachedHud != null && cachedHud.isEnabled() && cachedHud.isScoreboardEnabled()) {
            cachedHud.dragElement(belrivik$scoreLeft, belrivik$scoreTop, belrivik$scoreRight, belrivik$scoreBottom);
        }
    }

    /**
     * There are three outcomes: with no player the vanilla hotbar runs; with BetterHud's hotbar
     * enabled, BetterHud draws it and the vanilla one is cancelled; otherwise the vanilla layout
     * is redrawn here and then cancelled.
     */
    @Inject(method = "method_1759", at = @At("HEAD"), cancellable = true)
    private void renderHotbar(class_332 context, class_9779 tickCounter, CallbackInfo ci) {

        class_310 client = class_310.method_1551();
        class_746 playerentity = client.field_1724;

        BetterHud betterHud = belrivik$betterHud();
        if (playerentity != null && betterHud != null && betterHud.isHotbarEnabled()) {
            betterHud.renderHotbar(context);
            ci.cancel();
        } else if (playerentity != null) {
            // Slot 9 is set only when the offhand holds an item, so clearing first keeps a stale
            // offhand slot from surviving into a frame where the offhand is empty.
            PoseStore.clearSlots();
            checkModules();
            class_1799 itemstack = playerentity.method_6079();
            class_1306 arm = playerentity.method_6068().method_5928();

            // i is the horizontal screen centre; the 182-wide bar spans i-91 to i+91, and the
            // bottom rows are placed relative to the screen height.
            int i = context.method_51421() / 2;

            {

                context.method_51448().pushMatrix();
                context.method_51448().translate(0,0);

                context.method_52706(class_10799.field_56883, field_45310, i - 91, context.method_51443() - 22, 182, 22);
                float g = BetterHud.getSmoothedSlot(playerentity.method_31548().method_67532());
                // g may be fractional, so the frame can sit between slots: g = 2.5 puts it at
                // i-92+50 = i-42.
                context.method_52706(class_10799.field_56883, field_45311, Math.round(i - 91 - 1 + g * 20.0F), context.method_51443() - 22 - 1, 24, 23);
                if (!itemstack.method_7960()) {
                    // The offhand frame goes left of the bar (x = i-120) when arm equals
                    // field_6182, and right of it (x = i+91) otherwise.
                    if (arm == class_1306.field_6182) {
                        context.method_52706(class_10799.field_56883, field_45312, i - 91 - 29, context.method_51443() - 23, 29, 24);
                    } else {
                        context.method_52706(class_10799.field_56883, field_45313, i + 91, context.method_51443() - 23, 29, 24);
                    }
                }

                context.method_51448().popMatrix();

                // The seed starts at 1 and increases by one for each slot drawn, offhand included.
                int k = 1;

                for (int l = 0; l < 9; l++) {
                    // Slot l sits at x = i-88+20l, so slot 0 is at i-88 and slot 8 at i+72;
                    // PoseStore records the same position with size 16.
                    int m = i - 90 + l * 20 + 2;
                    int n = context.method_51443() - 16 - 3;
                    PoseStore.setSlot(l, m, n, 16f);
                    this.method_1762(context, m, n, tickCounter, playerentity, playerentity.method_31548().method_67533().get(l), k++);
                }


                if (!itemstack.method_7960()) {
                    int l = context.method_51443() - 16 - 3;
                    if (arm == class_1306.field_6182) {
                        // The offhand slot is recorded in PoseStore as index 9, after the nine
                        // hotbar slots.
                        PoseStore.setSlot(9, i - 91 - 26, l, 16f);
                        this.method_1762(context, i - 91 - 26, l, tickCounter, playerentity, itemstack, k++);
                    } else {
                        PoseStore.setSlot(9, i + 91 + 10, l, 16f);
                        this.method_1762(context, i + 91 + 10, l, tickCounter, playerentity, itemstack, k++);
                    }
                }


                // The indicator draws only while h < 1. The overlay takes the bottom q =
                // (int)(h*19) rows of the 18-pixel sprite: h = 0.5 gives q = 9, and h = 0.99 gives
                // the full 18.
                if (client.field_1690.method_42565().method_41753() == class_4061.field_18153) {
                    float h = client.field_1724.method_7261(0.0F);
                    if (h < 1.0F) {
                        int o = context.method_51443() - 20;
                        int p = i + 91 + 6;
                        // The indicator sits at i+97 by default and moves to i-113 when arm equals
                        // field_6183.
                        if (arm == class_1306.field_6183) {
                            p = i - 91 - 22;
                        }
                        int q = (int) (h * 19.0F);
                        context.method_52706(class_10799.field_56883, field_45314, p, o, 18, 18);
                        context.method_70846(class_10799.field_56883, field_45315,
                                18, 18, 0, 18 - q, p, o + 18 - q, 18, q);
                    }
                }

                // These track the horizontal extent of everything drawn. An offhand item widens it
                // to i-120 or i+120, and the attack indicator to at least i-113 or i+115; the
                // result goes to PoseStore.setActive along with the slot row's y.
                float left = i - 91;
                float right = i + 91;
                if (!itemstack.method_7960()) {
                    if (arm == class_1306.field_6182) {
                        left = i - 120;
                    } else {
                        right = i + 120;
                    }
                }
                if (client.field_1690.method_42565().method_41753() == class_4061.field_18153) {
                    if (arm == class_1306.field_6183) {
                        left = Math.min(left, i - 113);
                    } else {
                        right = Math.max(right, i + 115);
                    }
                }
                PoseStore.setActive(left, right, context.method_51443() - 19);

            }

            ci.cancel();
        }


    }

}
