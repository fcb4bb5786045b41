package BelriVik.Mixins.Hooks;

import BelriVik.Mixins.Access.ChatCopyHook;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import app.hud.NicknameAlert;
import app.hud.StreamerMode;
import app.hud.AutoRegLogin;
import app.hud.ChatHistory;
import app.hud.AutoAccept;
import app.hud.AutoDuel;
import client.AntiRelogLeave;
import app.hud.WrappedTextElement;
import app.hud.Client;
import gne.BetterHud;
import app.hud.ChatModule;
import app.hud.NotificationType;

import java.awt.Color;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2477;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_303;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_338;
import net.minecraft.class_5348;
import net.minecraft.class_5481;
import net.minecraft.class_7469;
import net.minecraft.class_7591;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_338.class)
public abstract class ChatHudMixin implements ChatCopyHook {
    private static final int TIME_RGB = 0x828CA0;

    private static final int PANEL_PADDING = 7;

    @Shadow @Final private List<class_303.class_7590> field_2064;

    @Shadow @Final private List<class_303> field_2061;

    @Shadow private int field_2066;

    @Shadow private boolean field_2067;

    @Shadow public abstract int method_1811();

    @Shadow public abstract int method_1813();

    @Shadow public abstract boolean method_1819();

    @Shadow protected abstract boolean method_23677();

    @Shadow protected abstract int method_44752();

    @Shadow protected abstract void method_44813();

    @Shadow public abstract double method_1814();

    @Unique
    private static final float APPEAR_MS = 260f;

    @Unique
    private static final float APPEAR_RISE = 5f;

    @Unique
    private Map<Object, Long> belrivik$shownAt;

    @Unique
    private String belrivik$lastText = "";

    @Unique
    private int belrivik$failures;

    @Unique
    private int belrivik$column;
    @Unique
    private long belrivik$columnAt;

    @Unique
    private int belrivik$appliedReserve = Integer.MIN_VALUE;

    @Unique
    private IdentityHashMap<class_5481, String> belrivik$plainTexts;

    @Unique
    private Map<String, class_5481> belrivik$stampTexts;

    @Unique
    private class_2477 belrivik$stampLanguage;

    @Unique
    private static StreamerMode belrivik$streamerModule;

    @Unique
    private HashMap<Integer, Long> belrivik$stamps;

    @Unique
    private int belrivik$stampsLimit = 256;
    @Unique
    private static BetterHud belrivik$hudModule;

    @Unique
    private static ChatModule belrivik$chatModule;

    @Inject(
            method = "method_75804(Lnet/minecraft/class_332;Lnet/minecraft/class_327;IIIZZ)V",
            at = @At("HEAD"),
            cancellable = true
    )
    private void belrivik$renderChat(class_332 context, class_327 textRenderer,
                                       int currentTick, int mouseX, int mouseY,
                                       boolean focused, boolean backgroundOnly, CallbackInfo ci) {
        // This runs before any early return, so wrapping is rebuilt whenever the reserved width
        // changes, even while falling back to vanilla.
        belrivik$syncWrapping();

        ChatModule mod = belrivik$module();
        float scale = (float) method_1814();
        // Guards the divisions by scale below against near-zero values.
        if (scale <= 0.01f) return;

        // Fallback path: vanilla rendering still runs because nothing is cancelled. Mention glow
        // is drawn at HEAD, so it sits beneath the vanilla text.
        if (mod == null || !mod.hasVisualEffects() || belrivik$failures >= 3) {
            belrivik$drawMentions(context, currentTick, focused, scale);
            return;
        }

        // Cancel happens before the try, so a throw partway through still hides vanilla chat for
        // that frame. Three such throws switch rendering back to vanilla for good, because the
        // counter is never reset.
        ci.cancel();
        try {
            belrivik$drawChat(context, currentTick, focused, mod, scale);
            if (focused) belrivik$hoverTooltip(context, textRenderer, currentTick, mouseX, mouseY, scale);
        } catch (Throwable t) {
            // Every Throwable is swallowed here. Once this reaches 3, the time column also
            // measures 0, so the width reserve is removed and wrapping is rebuilt.
            belrivik$failures++;
        }
    }

    @Unique
    private void belrivik$hoverTooltip(class_332 dc, class_327 tr,
                                           int currentTick, int mouseX, int mouseY, float scale) {
        if (this.method_23677()) return;
        class_310 client = class_310.method_1551();
        // The mouse X is moved left by the scaled time column so the hit test lines up with
        // message text, which is drawn tw to the right.
        int td = Math.round(belrivik$timeColumn() * scale);
        WrappedTextElement hoverLine = new WrappedTextElement(tr, mouseX - td, mouseY);
        ((class_338)(Object)this).method_75803(hoverLine, client.method_22683().method_4502(), currentTick, true);
        class_2583 holder = hoverLine.style();
        if (holder != null) dc.method_51441(tr, holder, mouseX, mouseY);
    }

    @Unique
    private void belrivik$drawChat(class_332 context, int currentTick, boolean focused,
                                       ChatModule mod, float scale) {
        if (this.method_23677()) return;

        int total = this.field_2064.size();
        if (total <= 0) return;

        class_310 client = class_310.method_1551();
        if (client == null || client.field_1772 == null || client.field_1690 == null) return;

        int lineHeight = this.method_44752();
        int maxLines = this.method_1813();
        // Divided by scale because drawing happens inside a scaled matrix. For example, 320 at
        // scale 0.5 gives 640 units.
        int panelW = (int) Math.ceil(this.method_1811() / scale);
        int tw = belrivik$timeColumn();
        double chatOpacity = client.field_1690.method_42546().method_41753();
        double textOpacity = 0.1 + client.field_1690.method_42542().method_41753() * 0.9;
        // This works out to -4·opacity - 8. Opacity 1.0 gives -12, and 0 gives -8.
        int timeOffset = (int) Math.round(-8 * (chatOpacity + 1.0) + 4 * chatOpacity);

        // The bottom line's baseline sits 40 px above the screen bottom, minus the HUD lift, in
        // scaled units. A height of 480, lift 0 and scale 1 give 440.
        int baseY = (int) Math.floor((context.method_51443() - 40 - belrivik$hudLift()) / scale);
        Color accent = belrivik$accent();
        long now = System.currentTimeMillis();
        context.method_51448().pushMatrix();
        context.method_51448().scale(scale, scale);
        // The 4 px shift must stay equal to the "- 4.0" in copyLineAt, or clicks will pick the
        // wrong column.
        context.method_51448().translate(4.0f, 0.0f);
        try {
            int panelRight = panelW + tw + 12;
            int slots = 0;
            for (int line = 0; line + this.field_2066 < total && line < maxLines; line++) {
                final class_303.class_7590 entry = this.field_2064.get(line + this.field_2066);
                if (entry == null) continue;
                int age = currentTick - entry.comp_895();
                // The 200-tick cutoff matches fade() reaching 0.
                if (age >= 200 && !focused) continue;
                // Counted before the alpha check, so lines faded to invisible but younger than 200
                // ticks still count in the scrollbar window.
                slots++;
                double k = focused ? 1.0 : belrivik$fade(age);
                float a = belrivik$appear(entry, age, now, mod);
                // Ease-out cubic. For example, a = 0.5 gives rise 0.875.
                float rise = 1f - (1f - a) * (1f - a) * (1f - a);
                // Fully opaque by 40% of the appear time. For example, a = 0.2 gives 0.5.
                float opacity = Math.min(1f, a / 0.4f);
                int a2 = (int) (255.0 * k * textOpacity * opacity);
                if (a2 <= 3) continue;
                int y = baseY - line * lineHeight;
                // Lines start 5 px low and slide up to 0 as rise reaches 1.
                float dy = (1f - rise) * APPEAR_RISE;
                if (NicknameAlert.isActive()
                        && NicknameAlert.mentionsNickname(this.belrivik$plain(entry.comp_896()))) {
                    int ba = (int) (255.0 * k * opacity * NicknameAlert.getGlowOpacity());
                    if (ba > 3) {
                        // The accent's own alpha is dropped and replaced by ba.
                        int base = accent == null ? 0xFFAA00 : accent.getRGB() & 0xFFFFFF;
                        context.method_25294(-4, y - lineHeight, panelRight - 4, y, (ba << 24) | base);
                    }
                }
                class_7591 svc = entry.comp_897();
                if (svc != null) {
                    context.method_25294(-4, y - lineHeight, -2, y, svc.comp_899() | (a2 << 24));
                }
                // Pushing per line keeps dy from adding up across lines.
                context.method_51448().pushMatrix();
                try {
                    context.method_51448().translate(0f, dy);
                    if (tw > 0) {
                        // The stamp lookup key is the same int used to compute age.
                        String stamp = mod.formatTime(belrivik$stampOf(entry.comp_895(), age, now));
                        belrivik$drawOutlined(context, client.field_1772, belrivik$stampText(stamp),
                                0, y + timeOffset, (a2 << 24) | TIME_RGB, mod.isTextShadow());
                    }
                    belrivik$drawOutlined(context, client.field_1772, entry.comp_896(), tw,
                            y + timeOffset, (a2 << 24) | 0xFFFFFF, mod.isTextShadow());
                } finally {
                    context.method_51448().popMatrix();
                }
            }
            if (focused) {
                belrivik$drawScrollbar(context, total, slots, lineHeight, baseY, panelW + tw);
            }
        } finally {
            context.method_51448().popMatrix();
        }
    }

    @Unique
    private void belrivik$drawMentions(class_332 dc, int currentTick, boolean focused, float scale) {
        if (!NicknameAlert.isActive()) return;
        if (this.method_23677()) return;
        int total = this.field_2064.size();
        if (total <= 0) return;
        class_310 client = class_310.method_1551();
        if (client == null || client.field_1690 == null) return;

        int lineHeight = this.method_44752();
        int maxLines = this.method_1813();
        // Unlike drawChat, the 12 px is added here, so panelW already matches panelRight + tw
        // there.
        int panelW = (int) Math.ceil(this.method_1811() / scale) + 12;
        int baseY = (int) Math.floor((dc.method_51443() - 40 - belrivik$hudLift()) / scale);
        double textOpacity = 0.1 + client.field_1690.method_42542().method_41753() * 0.9;
        Color accent = belrivik$accent();
        int base = accent == null ? 0xFFAA00 : accent.getRGB() & 0xFFFFFF;
        float power = NicknameAlert.getGlowOpacity();
        dc.method_51448().pushMatrix();
        dc.method_51448().scale(scale, scale);
        dc.method_51448().translate(4.0f, 0.0f);
        try {
            for (int line = 0; line + this.field_2066 < total && line < maxLines; line++) {
                class_303.class_7590 entry = this.field_2064.get(line + this.field_2066);
                if (entry == null) continue;
                int age = currentTick - entry.comp_895();
                if (age >= 200 && !focused) continue;
                double k = focused ? 1.0 : belrivik$fade(age);
                int ba = (int) (255.0 * k * textOpacity * power);
                if (ba <= 3) continue;
                if (!NicknameAlert.mentionsNickname(this.belrivik$plain(entry.comp_896()))) continue;
                int y = baseY - line * lineHeight;
                dc.method_25294(-4, y - lineHeight, panelW - 4, y, (ba << 24) | base);
            }
        } finally {
            dc.method_51448().popMatrix();
        }
    }

    @Unique
    private String belrivik$plain(class_5481 text) {
        // The cache is keyed by instance identity, so equal text held in different objects is
        // cached separately. At 512 entries it is cleared in full rather than trimmed.
        if (belrivik$plainTexts == null) {
            belrivik$plainTexts = new IdentityHashMap<>();
        }
        String cached = belrivik$plainTexts.get(text);
        if (cached != null) return cached;
        StringBuilder sb = new StringBuilder();
        // Collects code points only, ignoring style. Returning true continues the walk.
        text.accept((i, st, code) -> {
            sb.appendCodePoint(code);
            return true;
        });
        cached = sb.toString();
        if (belrivik$plainTexts.size() >= 512) belrivik$plainTexts.clear();
        belrivik$plainTexts.put(text, cached);
        return cached;
    }

    @Unique
    private int belrivik$visibleLineCount(int currentTick, boolean focused, int maxLines, int total) {
        int visible = 0;
        for (int line = 0; line + this.field_2066 < total && line < maxLines; line++) {
            class_303.class_7590 entry = this.field_2064.get(line + this.field_2066);
            if (entry == null) continue;
            if (focused || currentTick - entry.comp_895() < 200) visible++;
        }
        return visible;
    }

    @Unique
    private void belrivik$drawOutlined(class_332 context, class_327 textRenderer, class_5481 text,
                                          int x, int y, int argb, boolean shadow) {
        context.method_51430(textRenderer, text, x, y, argb, shadow);
    }

    @Unique
    private class_5481 belrivik$stampText(String stamp) {
        class_2477 language = class_2477.method_10517();
        // Masked stamps are never cached, so masking takes effect at once and masked strings stay
        // out of the cache.
        if (belrivik$masked(stamp)) {
            return language.method_30934(class_5348.method_29430(stamp));
        }
        if (belrivik$stampTexts == null) {
            belrivik$stampTexts = new HashMap<>();
        }
        // Cached text depends on the language instance, so a language switch drops it.
        if (language != belrivik$stampLanguage) {
            belrivik$stampLanguage = language;
            belrivik$stampTexts.clear();
        }
        class_5481 cached = belrivik$stampTexts.get(stamp);
        if (cached != null) return cached;
        class_5481 created = language.method_30934(class_5348.method_29430(stamp));
        if (belrivik$stampTexts.size() >= 256) belrivik$stampTexts.clear();
        belrivik$stampTexts.put(stamp, created);
        return created;
    }

    @Unique
    private static boolean belrivik$masked(String stamp) {
        try {
            // The lookup result is kept in a static field, but only once it is non-null.
            if (belrivik$streamerModule == null && Client.instance != null
                    && Client.instance.getModuleManager() != null) {
                belrivik$streamerModule = Client.instance.getModuleManager()
                        .getModule(StreamerMode.class);
            }
            StreamerMode streamer = belrivik$streamerModule;
            return (streamer != null && streamer.canReplaceNames())
                    || AutoRegLogin.filterOutgoing(stamp) != stamp;
        } catch (Exception ignored) {
            return true;
        }
    }

    @Unique
    private void belrivik$drawScrollbar(class_332 context, int total, int slots,
                                            int lineHeight, int baseY, int panelW) {
        int listH = total * lineHeight;
        int windH = slots * lineHeight;
        if (listH <= 0 || windH <= 0 || listH == windH) return;

        int offset = this.field_2066 * windH / total - baseY;
        int height = Math.max(2, windH * windH / listH);
        int alpha = offset > 0 ? 170 : 96;
        int color = this.field_2067 ? 0xCC3333 : 0x3333AA;
        int x = panelW + 4;
        context.method_25296(x, -offset, x + 2, -offset - height, 100, color | (alpha << 24));
        context.method_25296(x + 2, -offset, x + 1, -offset - height, 100, 0xCCCCCC | (alpha << 24));
    }

    @Unique
    private int belrivik$timeColumn() {
        long now = System.currentTimeMillis();
        // The column is re-measured at most every 250 ms. Because columnAt starts at 0, the first
        // call always measures.
        if (now - this.belrivik$columnAt < 250) {
            return this.belrivik$column;
        }
        this.belrivik$columnAt = now;
        this.belrivik$column = this.belrivik$measureTimeColumn();
        return this.belrivik$column;
    }

    @Unique
    private int belrivik$measureTimeColumn() {
        if (belrivik$failures >= 3) return 0;
        ChatModule mod = belrivik$module();
        if (mod == null || !mod.isShowTime() || !mod.hasVisualEffects()) return 0;
        class_310 client = class_310.method_1551();
        if (client == null || client.field_1772 == null) return 0;
        // The placeholder width plus 7 px padding. This is 0 when the time display or visual
        // effects are off, or after three render failures.
        return client.field_1772.method_1727(mod.getTimePlaceholder()) + PANEL_PADDING;
    }

    @ModifyReturnValue(method = "method_1811()I", at = @At("RETURN"))
    private int belrivik$reserveTimeColumn(int width) {
        int reserve = belrivik$reserveWidth();
        // Shrinks the reported width by the scaled time column, never below 40. For example, 320
        // with a 37 px column at scale 1 gives 283, and 60 gives 40.
        return reserve <= 0 ? width : Math.max(40, width - reserve);
    }

    @Unique
    private int belrivik$reserveWidth() {
        int column = belrivik$timeColumn();
        if (column <= 0) return 0;
        double scale = this.method_1814();
        if (scale <= 0.01) return 0;
        // For example, a 37 px column at scale 0.5 rounds 18.5 up to 19.
        return (int) Math.round(column * scale);
    }

    @Unique
    private void belrivik$syncWrapping() {
        // appliedReserve starts at Integer.MIN_VALUE, so the first frame always calls
        // method_44813. After that it only runs when the scaled reserve changes.
        int width = belrivik$reserveWidth();
        if (width == belrivik$appliedReserve) return;
        belrivik$appliedReserve = width;
        this.method_44813();
    }

    @Inject(
            method = "method_44811(Lnet/minecraft/class_2561;Lnet/minecraft/class_7469;Lnet/minecraft/class_7591;)V",
            at = @At("TAIL")
    )
    private void belrivik$stampMessage(class_2561 message,
                                           class_7469 signature,
                                           class_7591 indicator,
                                           CallbackInfo ci) {
        // Incoming chat feed: history, auto-login, anti-relog, auto-accept, auto-duel and the nick alert read every line added.
        ChatHistory.onChatMessage(message);
        if (message != null && !ChatHistory.isReplaying()) {
            String text = message.getString();
            AutoRegLogin.onChatReceived(text);
            AntiRelogLeave.forwardChatMessage(text);
            AutoAccept.handleChat(text);
            AutoDuel.dispatchChat(text);
            NicknameAlert.onChatReceived(text);
        }
        class_310 client = class_310.method_1551();
        if (client == null || client.field_1705 == null) return;
        if (belrivik$stamps == null) belrivik$stamps = new HashMap<>();
        belrivik$stamps.put(client.field_1705.method_1738(), System.currentTimeMillis());
        if (belrivik$stamps.size() > belrivik$stampsLimit) {
            belrivik$pruneStamps();
            // Pruning only happens once the map outgrows the limit, and the limit then becomes
            // double the survivors. For example, 300 left after a prune sets the limit to 600.
            belrivik$stampsLimit = Math.max(256, belrivik$stamps.size() * 2);
        }
    }

    @ModifyExpressionValue(
            method = { "method_1815",
                       "method_58744(Lnet/minecraft/class_303;)V" },
            at = @At(value = "CONSTANT", args = "intValue=100"), require = 2
    )
    private int belrivik$infiniteChat(int lines) {
        ChatModule mod = belrivik$module();
        // require = 2 makes the mixin fail to apply unless the constant 100 is found in both
        // methods. When endless chat is on, 16384 replaces it.
        return (mod != null && mod.isEndlessChat()) ? 16384 : lines;
    }

    @Unique
    private long belrivik$stampOf(int id, int age, long now) {
        if (belrivik$stamps == null) belrivik$stamps = new HashMap<>();
        Long stamp = belrivik$stamps.get(id);
        if (stamp != null) return stamp;
        // No recorded time: estimate from the line's age in ticks
        long approx = now - Math.max(0, age) * 50L;
        belrivik$stamps.put(id, approx);
        return approx;
    }

    @Unique
    private void belrivik$pruneStamps() {
        HashSet<Integer> alive = new HashSet<>();
        for (class_303 line : this.field_2061) {
            if (line != null) alive.add(line.comp_892());
        }
        // Keeps only keys that still appear as comp_892 of a line in field_2061.
        belrivik$stamps.keySet().retainAll(alive);
    }

    @Inject(method = "method_1812(Lnet/minecraft/class_2561;)V",
            at = @At("HEAD"), cancellable = true)
    private void belrivik$filterPlainMessage(class_2561 message, CallbackInfo ci) {
        if (belrivik$isRepeat(message)) ci.cancel();
    }

    @Inject(
            method = "method_44811(Lnet/minecraft/class_2561;Lnet/minecraft/class_7469;Lnet/minecraft/class_7591;)V",
            at = @At("HEAD"), cancellable = true
    )
    private void belrivik$filterMessage(class_2561 message,
                                            class_7469 signature,
                                            class_7591 indicator,
                                            CallbackInfo ci) {
        if (belrivik$isRepeat(message)) {
            ci.cancel();
            return;
        }
        // Only messages accepted through this path update lastText. method_1812 checks for repeats
        // but never records text.
        belrivik$lastText = message == null ? "" : message.getString();
    }

    @Unique
    private static void belrivik$copy(String text) {
        class_310 client = class_310.method_1551();
        if (client != null && client.field_1774 != null) {
            client.field_1774.method_1455(text);
        }
    }

    @Unique
    private String belrivik$messageAt(int index) {
        if (index < 0 || index >= this.field_2064.size()) return null;
        int message = 0;
        for (int j = 0; j <= index; j++) {
            class_303.class_7590 element = this.field_2064.get(j);
            if (element != null && element.comp_898()) message++;
        }
        int target = message - 1;
        if (target < 0 || target >= this.field_2061.size()) return null;
        class_303 logged = this.field_2061.get(target);
        if (logged == null || logged.comp_893() == null) return null;
        return ChatHistory.stripFormatting(logged.comp_893().getString());
    }

    @Unique
    private boolean belrivik$isRepeat(class_2561 message) {
        ChatModule mod = belrivik$module();
        if (mod == null || !mod.isAntiSpam()) return false;
        if (message == null) return false;
        String text = message.getString();
        // Blank text is never treated as a repeat.
        if (text == null || text.isBlank()) return false;
        return text.equals(belrivik$lastText);
    }

    @Unique
    private float belrivik$appear(class_303.class_7590 entry, int age, long now, ChatModule mod) {
        // Only the first 12 ticks of a line animate. Timing uses wall-clock ms keyed by entry
        // identity.
        if (!mod.isSmoothAppear() || age < 0 || age >= 12) return 1f;
        if (belrivik$shownAt == null) belrivik$shownAt = new IdentityHashMap<>();
        Long t0 = belrivik$shownAt.get(entry);
        if (t0 == null) {
            // Stale entries older than 1040 ms (4 × 260) are removed only once the map passes 250
            // entries.
            if (belrivik$shownAt.size() > 250) {
                belrivik$shownAt.values().removeIf(v -> now - v > (long)(APPEAR_MS * 4));
            }
            t0 = now;
            belrivik$shownAt.put(entry, t0);
        }
        // For example, 130 ms elapsed gives 0.5.
        float p = (float)(now - t0) / APPEAR_MS;
        return p >= 1f ? 1f : Math.max(0f, p);
    }

    @Unique
    private static Color belrivik$accent() {
        if (Client.instance == null || Client.instance.getThemeManager() == null) return null;
        return Client.instance.getThemeManager().getCurrentTheme() == null ? null
                : Client.instance.getThemeManager().getCurrentTheme().getAccentColor();
    }

    @Unique
    private static double belrivik$fade(int age) {
        // Opacity stays full until age 180, then drops. At age 190, raw is 0.5 and the result is
        // 0.25.
        double raw = java.lang.Math.max(0.0, java.lang.Math.min(1.0, (1.0 - (double)age / 200.0) * 10.0));
        return raw * raw;
    }

    @Override
    public boolean belrivik$copyLineAt(double mouseX, double mouseY) {
        ChatModule mod = belrivik$module();
        if (mod == null || !mod.isEnabled() || !mod.isCopyOnClick()) return false;
        if (this.method_23677()) return false;

        class_310 client = class_310.method_1551();
        if (client == null || client.field_1774 == null) return false;

        double scale = this.method_1814();
        if (scale <= 0.01) return false;
        int total = this.field_2064.size();
        if (total <= 0) return false;

        int lineHeight = this.method_44752();
        if (lineHeight <= 0) return false;

        double localX = mouseX / scale - 4.0;
        double localY = mouseY / scale;

        int baseY = (int) Math.floor((client.method_22683().method_4502() - 40 - belrivik$hudLift()) / scale);
        if (localY > baseY) return false;

        // The accepted width includes the time column and the same 12 px margin used for the glow
        // panel.
        if (localX < 0.0 || localX > this.method_1811() / scale + belrivik$timeColumn() + 12) return false;

        // Line 0 is the bottom line. With baseY 440 and lineHeight 9, localY 431 gives line 1 and
        // localY 435 gives line 0.
        int line = (int) Math.floor((baseY - localY) / lineHeight);
        if (line < 0 || line >= this.method_1813()) return false;

        int index = line + this.field_2066;
        if (index < 0 || index >= total) return false;
        class_303.class_7590 entry = this.field_2064.get(index);
        if (entry == null || entry.comp_896() == null) return false;

        StringBuilder sb = new StringBuilder();
        entry.comp_896().accept((i, st, code) -> { sb.appendCodePoint(code); return true; });
        // Copies plain code points without formatting, trimmed. Nothing is copied when the result
        // is empty.
        String text = sb.toString().trim();
        if (text.isEmpty()) return false;

        client.field_1774.method_1455(text);
        if (Client.instance != null && Client.instance.getNotifyManager() != null) {
            Client.instance.getNotifyManager().showToast(
                    "\u0421\u0442\u0440\u043e\u043a\u0430 \u0441\u043a\u043e\u043f\u0438\u0440\u043e\u0432\u0430\u043d\u0430", NotificationType.SUCCESS);
        }
        return true;
    }

    @Unique
    private static float belrivik$hudLift() {
        if (belrivik$hudModule == null) {
            if (Client.instance == null || Client.instance.getModuleManager() == null) return 0f;
            belrivik$hudModule = Client.instance.getModuleManager().getModule(BetterHud.class);
            if (belrivik$hudModule == null) return 0f;
        }
        BetterHud lift = belrivik$hudModule;
        return lift.isEnabled() ? lift.getChatOffset() : 0f;
    }

    @ModifyExpressionValue(
            method = "method_75804(Lnet/minecraft/class_332;Lnet/minecraft/class_327;IIIZZ)V",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_332;method_51443()I")
    )
    private int belrivik$liftVanillaChat(int baseY) {
        // Lifts vanilla rendering by the same rounded offset as the custom path, so the two
        // positions agree.
        return baseY - Math.round(belrivik$hudLift());
    }

    @ModifyVariable(
            method = "method_75803(Lnet/minecraft/class_12225;IIZ)V",
            at = @At("HEAD"), argsOnly = true, ordinal = 0
    )
    private int belrivik$liftChatClicks(int ty) {
        // Applies the same lift to the first int argument, so hit tests match the lifted drawing.
        // hoverTooltip passes through here too.
        return ty - Math.round(belrivik$hudLift());
    }

    @Unique
    private static ChatModule belrivik$module() {
        if (belrivik$chatModule == null) {
            if (Client.instance == null || Client.instance.getModuleManager() == null) return null;
            belrivik$chatModule = Client.instance.getModuleManager().getModule(ChatModule.class);
            if (belrivik$chatModule == null) return null;
        }
        // A disabled module is returned as null, so callers treat it the same as a missing one.
        // The cache is static and shared by every instance.
        return belrivik$chatModule.isEnabled() ? belrivik$chatModule : null;
    }

}
