/*
 * Adds a hunger-bar overlay and a food line in item tooltips on the client. renderHud and
 * renderSaturationBars each read the player's food and saturation, take a food component from the
 * main hand or else the off hand, and draw a pulsing preview of what eating it would add. When
 * saturationBar is on, they also draw a saturation layer. renderHud draws 9-pixel icons through
 * drawSaturationBar, while renderSaturationBars draws scaled panels. The tooltip callback reaches
 * settings only through getInstance, so it adds nothing while the module is disabled.
 */
package app.hud;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.minecraft.class_10799;
import net.minecraft.class_124;
import net.minecraft.class_1294;
import net.minecraft.class_1309;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4174;
import net.minecraft.class_5250;
import net.minecraft.class_746;
import net.minecraft.class_9334;

import org.joml.Matrix4f;

@Environment(EnvType.CLIENT)
public final class AppleSkinModule extends Module {
    private static final int barColor = 0xFFFFC832;
    private static final class_2960 fullIcon = class_2960.method_60656("hud/food_full");
    private static final class_2960 halfIcon = class_2960.method_60656("hud/food_half");
    private static final class_2960 fullHungerIcon = class_2960.method_60656("hud/food_full_hunger");
    private static final class_2960 halfHungerIcon = class_2960.method_60656("hud/food_half_hunger");
    private static final class_2960 saturationIcon =
            class_2960.method_60655("belrivik", "hud/appleskin_saturation");
    private static AppleSkinModule instance;

    private final BooleanSetting heldPreview = new BooleanSetting()
            .withDisplayName("Предпросмотр еды в руке")
            .withToggled(true);
    private final BooleanSetting saturationTooltip = new BooleanSetting()
            .withDisplayName("Сытость в подсказке")
            .withToggled(true);
    private final BooleanSetting saturationBar = new BooleanSetting()
            .withDisplayName("Насыщение на полосе")
            .withToggled(true);

    /**
     * Returns the module only while it is enabled, else null, so callers such as the tooltip
     * callback can test one value. A failed lookup is not cached and is retried on the next call.
     */
    public static AppleSkinModule getInstance() {
        if (instance == null) {
            if (Client.instance == null || Client.instance.getModuleManager() == null) {
                return null;
            }
            instance = Client.instance.getModuleManager().getModule(AppleSkinModule.class);
        }
        return instance != null && instance.isEnabled() ? instance : null;
    }
    /**
     * Rounds to one decimal and drops a trailing ".0": 2.44 gives scaled 24 and "2.4", while 6.0
     * gives 60 and "6".
     */
    private static String formatOneDecimal(float value) {
        long scaled = Math.round(value * 10.0);
        long whole = scaled / 10;
        long frac = Math.abs(scaled % 10);
        if (frac == 0) return Long.toString(whole);
        return whole + "." + frac;
    }


    /**
     * Draws saturation as ten icons of two units each, right to left from x, covering only the
     * range between hungerAlpha and saturation, so a second call can add just the gained part.
     * Example: with saturation 5 and hungerAlpha 3, icon 1 has satPart 2 and hungPart 1, so
     * hungWidth is round(4.5)=5 and only columns 5 to 9 of that icon are drawn.
     */
    private void drawSaturationBar(class_332 ctx, int x, int y, float saturation, int saturationAlpha, float hungerAlpha) {
        if (saturation <= hungerAlpha || saturationAlpha <= 3) return;

            int a = Math.min(255, saturationAlpha);
            // Alpha goes in the top byte and the RGB stays white, so the icon keeps its own
            // colours and only fades.
            int color = (a << 24) | 0x00FFFFFF;

        for (int i = 0; i < 10; i++) {
            float base = i * 2.0f;

            float satPart = Math.max(0.0f, Math.min(2.0f, saturation - base));

            float hungPart = Math.max(0.0f, Math.min(2.0f, hungerAlpha - base));
            if (satPart <= hungPart) continue;

            int iconX = x - i * 8 - 9;
            int hungWidth = Math.round(9 * (hungPart / 2.0f));

            int width = iconX + hungWidth;
                int xEnd = iconX + Math.max(1, Math.round(9 * (satPart / 2.0f)));

            if (width < xEnd) {
                // method_44379 receives only the columns from width to xEnd, one icon high, and
                // method_44380 follows the draw, so the pair brackets this single icon.
                ctx.method_44379(width, y, xEnd, y + 9);
                ctx.method_52707(class_10799.field_56883, saturationIcon, iconX, y, 9, 9, color);
                ctx.method_44380();
            }
        }
    }

    /**
     * Panel-based variant of renderHud for a bar barWidth pixels wide, where 20 food or saturation
     * points span the full width.
     */
    public final void renderSaturationBars(Matrix4f matrices, class_746 player, float x, float y, float barWidth) {
        if (!AppleSkinModule.canShowHud(player)) return;

        int playerFood = player.method_7344().method_7586();
        float playerSaturation = player.method_7344().method_7589();

        class_4174 previewFood = this.heldPreview.isToggled() ? AppleSkinModule.getFoodComponent(player) : null;

        // time repeats every 1600 ms, so pulse swings between 0.25 and 0.85 and the preview alpha
        // rises and falls.
        double time = (System.currentTimeMillis() % 1600L) / 1600.0;
        float pulse = 0.55F + 0.3F * (float) Math.sin(time * Math.PI * 2.0);

        if (previewFood != null) {
            int previewHealed = Math.min(20, playerFood + previewFood.comp_2491());
            float baseEnd = barWidth * playerFood / 20.0F;
            // Example: with barWidth 80, food 13 and a food value of 4, previewHealed is 17,
            // baseEnd is 52 and previewEnd is 68, so a 16-pixel segment follows the current food.
            float previewEnd = barWidth * previewHealed / 20.0F;

            if (previewEnd - baseEnd >= 0.5F) {
                int alpha = Math.round(150.0F * pulse);
                WidgetFactory.createPanel()
                        .setSize(new Dimensions(previewEnd - baseEnd, 5.0F))
                        .setShape(new CornerRadius(1.5F))
                        .setScale(1.0F)
                        .setColor(new Palette((alpha << 24) | 0x00E8A04C))
                        .build()
                        .draw(matrices, x + baseEnd, y);
            }
        }

        // The food preview above is still drawn when the saturation layer is off.
        if (!this.saturationBar.isToggled()) return;

        float satEnd = barWidth * Math.min(20.0F, playerSaturation) / 20.0F;
        if (satEnd >= 0.5F) {
            WidgetFactory.createPanel()
                    .setSize(new Dimensions(satEnd, 1.6F))
                    .setShape(new CornerRadius(0.8F))
                    .setScale(1.0F)
                    .setColor(new Palette(0xFFFFC832))
                    .build()
                    .draw(matrices, x, y + 3.4F);
        }

        if (previewFood != null) {
            int previewHealed = Math.min(20, playerFood + previewFood.comp_2491());
            // Saturation after eating is capped at the food level after eating, as in renderHud.
            float previewSat = Math.min(previewHealed, playerSaturation + previewFood.comp_2492());
            float previewSatEnd = barWidth * previewSat / 20.0F;

            if (previewSatEnd - satEnd >= 0.5F) {
                int alpha = Math.round(220.0F * pulse);
                WidgetFactory.createPanel()
                        .setSize(new Dimensions(previewSatEnd - satEnd, 1.6F))
                        .setShape(new CornerRadius(0.8F))
                        .setScale(1.0F)
                        .setColor(new Palette((alpha << 24) | 0x00FFC832))
                        .build()
                        .draw(matrices, x + satEnd, y + 3.4F);
            }
        }
    }

    /**
     * Registers addTooltip on the global tooltip event, so the callback runs for every tooltip
     * whether or not the module is enabled.
     */
    public AppleSkinModule() {
        super(new ModuleInfo("AppleSkin", ModuleCategory.RENDER,
                "Показывает насыщение, предпросмотр еды в руке и сытость в подсказке, как мод AppleSkin."));
        addSettings(saturationBar, this.heldPreview, this.saturationTooltip);
        ItemTooltipCallback.EVENT.register(AppleSkinModule::addTooltip);
    }

    public final void renderHud(class_332 ctx) {
        class_746 player = class_310.method_1551().field_1724;
        if (!canShowHud(player)) return;

        int right = ctx.method_51421() / 2 + 91;
        int y = ctx.method_51443() - 39;

        int playerFood = player.method_7344().method_7586();
        float playerSaturation = player.method_7344().method_7589();

        class_4174 previewFood = this.heldPreview.isToggled() ? getFoodComponent(player) : null;

        double time = (System.currentTimeMillis() % 1600L) / 1600.0;
        float pulse = 0.55F + 0.3F * (float) Math.sin(time * Math.PI * 2.0);

        if (previewFood != null) {
            int previewHealed = Math.min(20, playerFood + previewFood.comp_2491());
            boolean hunger = player.method_6059(class_1294.field_5903);

            int heartAlpha = Math.round(255.0F * pulse);
            int heartColor = (heartAlpha << 24) | 0x00FFFFFF;

            for (int i = 0; i < 10; i++) {
                int heartCap = 2 + i * 2;
                // Icon i covers food points 2i+1 and 2i+2. It is skipped when the preview does not
                // reach it or current food already fills it. Example: with food 13, a value of 4
                // and previewHealed 17, icons 6 and 7 get full icons, icon 8 gets a half icon, and
                // icon 9 is skipped.
                if (previewHealed < 1 + i * 2 || playerFood >= heartCap) continue;

                int hx = right - i * 8 - 9;
                class_2960 icon = previewHealed >= heartCap
                        ? (hunger ? fullHungerIcon : fullIcon)
                        : (hunger ? halfHungerIcon : halfIcon);
                ctx.method_52707(class_10799.field_56883, icon, hx, y, 9, 9, heartColor);
            }
        }

        if (!this.saturationBar.isToggled()) return;

        // Draws current saturation fully opaque from zero. The preview call below then adds only
        // the part above playerSaturation.
        drawSaturationBar(ctx, right, y, playerSaturation, 255, 0);

        if (previewFood != null) {
            int previewHealed = Math.min(20, playerFood + previewFood.comp_2491());
            float previewSat = Math.min(previewHealed, playerSaturation + previewFood.comp_2492());

            int satAlpha = Math.round(255.0F * pulse);
            drawSaturationBar(ctx, right, y, previewSat, satAlpha, playerSaturation);
        }
    }

    /**
     * Hides the overlay when there is no player, when field_7477 of method_31549() is set, when
     * method_7325 is true, or while method_5854() is a class_1309.
     */
    private static boolean canShowHud(class_746 player) {
        return player != null
                && !player.method_31549().field_7477
                && !player.method_7325()
                && !(player.method_5854() instanceof class_1309);
    }

    /**
     * Only a component with a positive comp_2491 counts, and the main hand wins over the off hand.
     */
    private static class_4174 getFoodComponent(class_746 player) {
        class_4174 main = player.method_6047().method_58694(class_9334.field_50075);
        if (main != null && main.comp_2491() > 0) {
            return main;
        } else {
            class_4174 offhand = player.method_6079().method_58694(class_9334.field_50075);
            return offhand != null && offhand.comp_2491() > 0 ? offhand : null;
        }
    }

    private static void addTooltip(class_1799 stack, class_1792.class_9635 context, class_1836 type, List<class_2561> lines) {
        AppleSkinModule module = getInstance();
        if (module == null || !module.saturationTooltip.isToggled() || stack == null) return;

        class_4174 food = stack.method_58694(class_9334.field_50075);
        // && binds tighter than ||, so the line is skipped only when there is no component or both
        // values are zero or below.
        if (food == null || food.comp_2491() <= 0 && food.comp_2492() <= 0.0F) return;

        class_5250 hunger = class_2561.method_43470(Lang.translate("Голод") + " +" + food.comp_2491())
                .method_27692(class_124.field_1065);
        class_5250 saturation = class_2561.method_43470(Lang.translate("Насыщение") + " +" + formatOneDecimal(food.comp_2492()))
                .method_27692(class_124.field_1054);
        class_5250 line = hunger
                .method_10852(class_2561.method_43470("   ").method_27692(class_124.field_1080))
                .method_10852(saturation);
        // Inserted after the first tooltip line, or at the top when the list is empty.
        lines.add(Math.min(1, lines.size()), line);
    }
}
