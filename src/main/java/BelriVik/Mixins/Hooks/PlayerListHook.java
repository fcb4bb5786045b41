/*
 * Reshapes the player list overlay. With ExtraTabModule enabled, it replaces the rows-per-column
 * and player-limit constants. With smooth tab also on, it fades fills, text, heads, latency icons
 * and the badge by the module's animation progress, and skips drawing entirely when the list is
 * nearly hidden. Players that PresenceManager reports as modded get a logo badge, heads and names
 * shifted right, a blended row background and, when sharing is allowed, a highlighted name. The
 * module lookup is cached in a static field after the first successful find.
 */
package BelriVik.Mixins.Hooks;

import com.llamalad7.mixinextras.sugar.Local;
import com.mojang.blaze3d.pipeline.RenderPipeline;

import app.hud.Palette;
import app.hud.Dimensions;
import app.hud.WidgetFactory;
import app.hud.Client;
import app.hud.CornerRadius;
import app.hud.ExtraTabModule;
import app.hud.PresenceManager;
import app.hud.MatrixUtil;
import app.hud.TextHighlighter;

import java.awt.Color;
import java.util.List;

import net.minecraft.class_1044;
import net.minecraft.class_2561;
import net.minecraft.class_266;
import net.minecraft.class_269;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_355;
import net.minecraft.class_640;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Every hook here checks belrivik$extraTab or PresenceManager first, so with the module off or
 * missing the vanilla values pass through unchanged.
 */
@Mixin(class_355.class)
public abstract class PlayerListHook {

    /**
     * Stays null until the module manager returns the module; after that the lookup is not
     * repeated.
     */
    @Unique
    private static ExtraTabModule belrivik$module;
    /**
     * BADGE_SIZE + BADGE_GAP = 11 pixels is the rightward shift applied to modded players' heads
     * and names.
     */
    @Unique
    private static final int BADGE_SIZE = 8;
    @Unique
    private static final int BADGE_GAP = 3;

    @Unique
    private static ExtraTabModule belrivik$extraTab() {
        // Returns null both when the module cannot be found and when it is disabled, so callers
        // only need to test for null.
        ExtraTabModule module = belrivik$module;
        if (module == null) {
            // The client or module manager is not ready yet. Nothing is cached, so a later call
            // retries the lookup.
            if (Client.instance == null || Client.instance.getModuleManager() == null) return null;
            module = Client.instance.getModuleManager().getModule(ExtraTabModule.class);
            if (module == null) return null;
            belrivik$module = module;
        }
        return module.isEnabled() ? module : null;
    }

    @Unique
    private static float belrivik$alpha() {
        ExtraTabModule module = belrivik$extraTab();
        if (module == null || !module.isSmoothTab()) return 1.0F;
        // Clamps the progress into 0..1; when smooth tab is off the alpha is fully opaque.
        return Math.max(0.0F, Math.min(1.0F, module.getAnimationProgress()));
    }

    @Unique
    private static int belrivik$tint(int argb) {
        float alpha = belrivik$alpha();
        // A near-opaque alpha returns the colour untouched instead of rescaling it.
        if (alpha >= 0.999F) return argb;
        // Scales only the alpha byte and keeps RGB. The unsigned shift keeps high alphas positive.
        // For example, 0x80FFFFFF at alpha 0.5 gives round(128 * 0.5) = 64, which is 0x40FFFFFF.
        int original = argb >>> 24;
        int faded = Math.round(original * alpha);
        return (faded << 24) | (argb & 0x00FFFFFF);
    }

    @Unique
    private static int belrivik$shiftFor(class_640 entry) {
        // Entries without a profile, and unmodded players, keep their vanilla positions.
        if (entry == null || entry.method_2966() == null) return 0;
        return PresenceManager.isModded(entry.method_2966().name()) ? BADGE_SIZE + BADGE_GAP : 0;
    }

    @ModifyConstant(method = "method_1919", constant = @Constant(intValue = 13))
    private int belrivik$badgeRoom(int original) {
        // Widens the constant 13 in method_1919 by BADGE_GAP - 1 = 2, giving 15, but only while at
        // least one modded player is known.
        if (PresenceManager.getModdedPlayerCount() == 0) return original;
        return original + BADGE_GAP - 1;
    }

    @Inject(method = "method_1918", at = @At("RETURN"), cancellable = true)
    private void belrivik$paintName(class_640 entry, CallbackInfoReturnable<class_2561> cir) {
        if (entry == null || entry.method_2966() == null) return;
        String name = entry.method_2966().name();
        // When sharing is not allowed or the player is not modded, the vanilla name is returned
        // untouched.
        if (!PresenceManager.isSharingAllowed() || !PresenceManager.isModded(name)) return;

        class_2561 tinted = TextHighlighter.highlightName(cir.getReturnValue(), name);
        // A null result from the highlighter keeps the vanilla name.
        if (tinted != null) cir.setReturnValue(tinted);
    }

    @ModifyArg(method = "method_1919", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_332;method_25294(IIIII)V", ordinal = 2), index = 4)
    private int belrivik$rowBackground(int original, @Local(index = 5) List<class_640> players, @Local(index = 22) int i) {
        // Leaves the colour unchanged when the captured index does not point into the list.
        if (players == null || i < 0 || i >= players.size() || !PresenceManager.isSharingAllowed()) {
            return original;
        }
        class_640 entry = players.get(i);
        if (entry == null || entry.method_2966() == null) return original;
        if (PresenceManager.isModded(entry.method_2966().name())) {
            // Blends the vanilla row colour with a fixed constant colour for modded players.
            return TextHighlighter.blendColors(original, 1504992511);
        }
        return original;
    }

    @ModifyArg(method = "method_1919", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_7532;method_44445(Lnet/minecraft/class_332;Lnet/minecraft/class_2960;IIIZZI)V"), index = 2)
    private int belrivik$shiftHead(int x, @Local class_640 entry) {
        // Moves the head right by 11 pixels for modded players; all other players get 0.
        return x + belrivik$shiftFor(entry);
    }

    @ModifyArg(method = "method_1919", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_332;method_27535(Lnet/minecraft/class_327;Lnet/minecraft/class_2561;III)V"), index = 2)
    private int belrivik$shiftName(int x, @Local class_640 entry) {
        // Applies the same shift to the name text, so the head and the name move together.
        return x + belrivik$shiftFor(entry);
    }

    @ModifyConstant(method = "method_48213", constant = @Constant(longValue = 80L))
    private long belrivik$playerLimit(long original) {
        ExtraTabModule module = belrivik$extraTab();
        // When the module is enabled, getMaxPlayers replaces the constant 80 in method_48213.
        return module == null ? original : module.getMaxPlayers();
    }

    @ModifyConstant(method = "method_1919", constant = @Constant(intValue = 20))
    private int belrivik$rowsPerColumn(int original) {
        ExtraTabModule module = belrivik$extraTab();
        // The constant 20 is replaced by the module's players per column.
        return module == null ? original : module.getPlayersPerColumn();
    }

    @Inject(method = "method_1919", at = @At("HEAD"), cancellable = true)
    private void belrivik$skipInvisibleTab(class_332 graphics, int scaledWindowWidth, class_269 scoreboard, class_266 objective, CallbackInfo ci) {
        ExtraTabModule module = belrivik$extraTab();
        // Cancelling at the head skips the whole overlay once progress is at or below 0.01, rather
        // than drawing it fully transparent.
        if (module != null && module.isSmoothTab() && module.getAnimationProgress() <= 0.01F) {
            ci.cancel();
        }
    }

    /**
     * With no ordinal, this applies to every method_25294 fill in method_1919, including the row
     * background that belrivik$rowBackground also modifies.
     */
    @ModifyArg(method = "method_1919", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_332;method_25294(IIIII)V"), index = 4)
    private int belrivik$fadeBackground(int color) {
        return belrivik$tint(color);
    }

    @ModifyArg(method = { "method_1919", "method_1923" }, at = @At(value = "INVOKE", target = "Lnet/minecraft/class_332;method_27535(Lnet/minecraft/class_327;Lnet/minecraft/class_2561;III)V"), index = 4)
    private int belrivik$fadeText(int color) {
        // Targets the text draw calls in both method_1919 and method_1923.
        return belrivik$tint(color);
    }

    @ModifyArg(method = "method_1919", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_332;method_35720(Lnet/minecraft/class_327;Lnet/minecraft/class_5481;III)V"), index = 4)
    private int belrivik$fadeOrderedText(int color) {
        return belrivik$tint(color);
    }

    @Inject(method = "method_1923", at = @At("HEAD"))
    private void belrivik$clientBadge(class_332 graphics, int width, int x, int y, class_640 entry, CallbackInfo ci) {
        // Only modded players get the badge.
        if (entry.method_2966() == null || !PresenceManager.isModded(entry.method_2966().name())) return;

        float alpha = belrivik$alpha();
        // Uses the same 0.01 threshold as belrivik$skipInvisibleTab.
        if (alpha <= 0.01F) return;

        class_1044 logo = class_310.method_1551().method_1531()
                .method_4619(class_2960.method_60655("belrivik", "textures/gui/belrivik_logo.png"));
        // Draws an 8x8 label at the x, y passed to method_1923, textured with the whole logo (UV
        // 0..1) and tinted white at the fade alpha.
        WidgetFactory.createLabel()
                .setSize(new Dimensions(8.0F, 8.0F))
                .setRadius(new CornerRadius(0.0F))
                .setTextureRegion(0.0F, 0.0F, 1.0F, 1.0F, logo)
                .setTint(new Palette(new Color(1.0F, 1.0F, 1.0F, alpha)))
                .build()
                .render(MatrixUtil.poseMatrix(graphics), x, y);
    }

    @ModifyArg(method = "method_1919", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_7532;method_44445(Lnet/minecraft/class_332;Lnet/minecraft/class_2960;IIIZZI)V"), index = 7)
    private int belrivik$fadeHead(int color) {
        return belrivik$tint(color);
    }

    @Redirect(method = "method_1923", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_332;method_52706(Lcom/mojang/blaze3d/pipeline/RenderPipeline;Lnet/minecraft/class_2960;IIII)V"))
    private void belrivik$fadeLatencyIcon(class_332 graphics, RenderPipeline pipeline, class_2960 texture, int x, int y, int width, int height) {
        // Replaces the draw with the overload that takes a colour and passes white at the fade
        // alpha. For example, at alpha 0.5, round(255 * 0.5) = 128 gives 0x80FFFFFF.
        graphics.method_52707(pipeline, texture, x, y, width, height, belrivik$tint(0xFFFFFFFF));
    }
}
