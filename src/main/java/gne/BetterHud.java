/*
 * Draws a custom bottom-of-screen HUD from client.field_1724: a nine-slot hotbar with an animated
 * selector and an optional off-hand box, two status bars with numbers above it, and a full-width
 * progress bar. Each render entry point lays its widgets out around the screen centre in a
 * 206-unit strip starting at centerX − 103. All three entry points raise their rows by the same
 * eased offset from smoothChatOffset while field_1755 is a class_408 and the hotbar toggle is on.
 * The selector position comes from smoothSlot, which other code can also reach statically through
 * getSmoothedSlot.
 */
package gne;

import app.hud.*;

import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_332;
import net.minecraft.class_408;
import net.minecraft.class_746;

import org.joml.Matrix4f;

public final class BetterHud extends ToggleModule implements ClientAccess {
   private static final float chatShift = 14.0F;
   /**
    * Filled lazily by getSmoothedSlot from the module manager, so later static calls skip the
    * lookup.
    */
   private static BetterHud instance = null;
   private static final int hotbarBackgroundColor = ColorUtils.argb(10, 12, 18, 168);
   private static final int hotbarOutlineColor = ColorUtils.argb(150, 190, 255, 30);
   private static final int slotFillColor = ColorUtils.argb(255, 255, 255, 12);
   private static final int barBackgroundColor = ColorUtils.argb(255, 255, 255, 26);
   /**
    * Top/bottom pairs feed the two-colour palettes of drawGradientBar and drawRatioBar.
    */
   private static final int healthTopColor = ColorUtils.argb(232, 69, 90, 255);
   private static final int healthBottomColor = ColorUtils.argb(150, 32, 48, 255);
   private static final int foodTopColor = ColorUtils.argb(245, 162, 60, 255);
   private static final int foodBottomColor = ColorUtils.argb(160, 96, 28, 255);
   private static final int okColor = ColorUtils.argb(99, 224, 99, 255);
   private static final int airColor = ColorUtils.argb(85, 200, 240, 255);
   private static final int absorptionColor = ColorUtils.argb(255, 214, 92, 255);
   private static final int mountTopColor = ColorUtils.argb(240, 98, 146, 255);
   private static final int mountBottomColor = ColorUtils.argb(150, 48, 84, 255);
   private static final int jumpBarColor = ColorUtils.argb(250, 214, 70, 255);
   public final Toggle hotbarToggle = (new Toggle()).withDisplayName("Хотбар").withToggled(true);
   public final Toggle healthToggle = (new Toggle()).withDisplayName("Полосы здоровья").withToggled(true);
   public final Toggle expToggle = (new Toggle()).withDisplayName("Опыт").withToggled(true);
   public final Toggle smoothHotbarToggle = (new Toggle()).withDisplayName("Плавный хотбар").withToggled(true);
   /**
    * Anonymous subclass so the slider reports itself enabled only while smoothHotbarToggle is on;
    * its value is the per-second easing rate used in smoothSlot, 4 to 40 in steps of 1.
    */
   public final FloatSetting smoothSpeedSlider = new FloatSetting() {
      @Override
      public final boolean isEnabled() {
         return BetterHud.this.smoothHotbarToggle.isToggled();
      }
   }.withDisplayName("Скорость выделения").withValue(16.0F).withMin(4.0F).withMax(40.0F).withStep(1.0F);
   /**
    * Animated slot index, fractional while moving between slots; lastSlotNanos of 0 marks that no
    * previous timing sample exists.
    */
   private float smoothedSlot;
   private long lastSlotNanos;
   /**
    * Eased upward shift of every HUD row, between 0 and 14; lastFrameNanos is its timing sample,
    * shared by every caller of smoothChatOffset.
    */
   private float smoothedChatOffset;
   private long lastFrameNanos;

   /**
    * Draws the text twice: a dark copy offset 0.5 in both axes, then the coloured copy on top.
    * When rightAligned, x is the right edge, so the width at size 5.4 is subtracted; e.g. width 12
    * at x 50 starts at 38.
    */
   private void drawOutlinedText(Matrix4f matrix4f, BitmapFont font, String text, float x, float y, boolean rightAligned, int color) {
      float width = font.getWidth(text, 5.4F);
      float drawX = rightAligned ? x - width : x;
      WidgetFactory.createSlider().setIcon(font).setText(text).setColor(ColorUtils.argb(6, 8, 14, 210)).setWidth(5.4F).setHeight(0.12F).prepare().draw(matrix4f, drawX + 0.5F, y + 0.5F);
      WidgetFactory.createSlider().setIcon(font).setText(text).setColor(color).setWidth(5.4F).setHeight(0.05F).prepare().draw(matrix4f, drawX, y);
   }

   /**
    * Draws the 206-wide track 34.5 above the bottom, then fills it from method_3151 when
    * method_5854 is a class_1309, or from field_7510 otherwise. Nothing is drawn when field_1724
    * is null, method_31549().field_7477 is true or method_7325() is true.
    */
   public final void renderMountBar(class_332 graphics) {
      class_746 player = client.field_1724;
      if (player != null && !player.method_31549().field_7477 && !player.method_7325()) {
         Matrix4f matrix4f = MatrixUtil.poseMatrix(graphics);
         float centerX = (float)graphics.method_51421() / 2.0F;
         float chatOffset = this.smoothChatOffset();
         float y = (float)graphics.method_51443() - 34.5F - chatOffset;
         float jumpProgress = player.method_3151();
         boolean riding = player.method_5854() instanceof class_1309;
         WidgetFactory.createPanel()
                 .setSize(new Dimensions(206.0F, 2.6F))
                 .setShape(new CornerRadius(1.3F))
                 .setScale(1.0F)
                 .setColor(new Palette(ColorUtils.argb(255, 255, 255, 20)))
                 .prepare()
                 .draw(matrix4f, centerX - 103.0F, y);
         if (riding) {
            // Zero or negative progress leaves only the track; values above 1 are capped so the
            // fill stays within 206 units.
            if (jumpProgress > 0.0F) {
               WidgetFactory.createPanel()
                       .setSize(new Dimensions(206.0F * Math.min(1.0F, jumpProgress), 2.6F))
                       .setShape(new CornerRadius(1.3F))
                       .setScale(1.0F)
                       .setColor(new Palette(jumpBarColor))
                       .prepare()
                       .draw(matrix4f, centerX - 103.0F, y);
            }
         } else {
            // Clamped to 0..1; e.g. 0.5 fills 103 units from the left edge.
            float fill = Math.max(0.0F, Math.min(1.0F, player.field_7510));
            if (fill > 0.0F) {
               WidgetFactory.createPanel()
                       .setSize(new Dimensions(206.0F * fill, 2.6F))
                       .setShape(new CornerRadius(1.3F))
                       .setScale(1.0F)
                       .setColor(new Palette(okColor))
                       .prepare()
                       .draw(matrix4f, centerX - 103.0F, y);
            }

            // The number is centred over the bar, 16 units above it, using the same
            // shadow-then-colour pair as drawOutlinedText but at size 6.2.
            if (player.field_7520 > 0) {
               BitmapFont font = FontHolder.current.get();
               String text = String.valueOf(player.field_7520);
               float textX = centerX - font.getWidth(text, 6.2F) / 2.0F;
               float textY = (float)graphics.method_51443() - 50.5F - chatOffset;
               WidgetFactory.createSlider().setIcon(font).setText(text).setColor(ColorUtils.argb(8, 24, 8, 200)).setWidth(6.2F).setHeight(0.12F).prepare().draw(matrix4f, textX + 0.5F, textY + 0.5F);
               WidgetFactory.createSlider().setIcon(font).setText(text).setColor(okColor).setWidth(6.2F).setHeight(0.05F).prepare().draw(matrix4f, textX, textY);
            }

         }
      }
   }

   /**
    * Registers the five settings in this order.
    */
   public BetterHud() {
      super(new ModuleInfo("BetterHud", ModuleCategory.RENDER, "Ванильный HUD в стиле клиента: хотбар, здоровье, голод, опыт."));
      this.addSettings(new Setting[]{this.hotbarToggle, this.healthToggle, this.expToggle, this.smoothHotbarToggle, this.smoothSpeedSlider});
   }

   /**
    * Eases toward 14 while field_1755 is a class_408 and the hotbar toggle is on, otherwise toward
    * 0, stepping by delta × 14 capped at 1. On the first call delta is 0.016, so from 0 the offset
    * moves 14 × 0.224 = 3.136. Delta is measured from the previous call by any renderer, so
    * several calls in one frame each advance it by their own short interval.
    */
   private float smoothChatOffset() {
      long now = System.nanoTime();
      // A gap over 0.1 s is capped; after a pause the factor is 14 × 0.1 = 1.4, which clamps to 1,
      // so the offset jumps straight to its target.
      float delta = this.lastFrameNanos == 0L ? 0.016F : Math.min(0.1F, (float)(now - this.lastFrameNanos) / 1.0E9F);
      this.lastFrameNanos = now;
      float target = (client.field_1755 instanceof class_408 && this.hotbarToggle.isToggled()) ? 14.0F : 0.0F;
      this.smoothedChatOffset += (target - this.smoothedChatOffset) * Math.min(1.0F, delta * 14.0F);
      return this.smoothedChatOffset;
   }

   /**
    * Draws the left bar from method_6032 over method_6063, and the right bar either for a ridden
    * class_1309 or from method_7344().method_7586(). Each bar has its number beside its outer end,
    * optional thin bars 4 units above, and an armor badge left of the health number. Uses the same
    * skip conditions as renderMountBar.
    */
   public final void renderStatusBars(class_332 graphics) {
      class_746 player = client.field_1724;
      if (player != null && !player.method_31549().field_7477 && !player.method_7325()) {
         Matrix4f matrix4f = MatrixUtil.poseMatrix(graphics);
         BitmapFont font = FontHolder.current.get();
         float centerX = (float)graphics.method_51421() / 2.0F;
         float y = (float)graphics.method_51443() - 40.0F - this.smoothChatOffset();
         long currentTimeMillis = System.currentTimeMillis();
         // Health is floored at 0 and the maximum at 1, so the ratio can neither go negative nor
         // divide by zero; e.g. 5 of 20 gives 0.25 and a 24.25-wide fill.
         float health = Math.max(0.0F, player.method_6032());
         float maxHealth = Math.max(1.0F, player.method_6063());
         float healthRatio = Math.min(1.0F, health / maxHealth);
         float x = centerX - 103.0F;
         this.drawBarBackground(matrix4f, x, y, 97.0F);
         // Below 30% the alpha oscillates between 0.5 and 1.0 with a period of about 1 s (2π × 160
         // ms); at or above 30% it stays 1.
         float pulse = healthRatio < 0.3F ? 0.75F + 0.25F * (float)Math.sin((double)currentTimeMillis / 160.0) : 1.0F;
         this.drawGradientBar(matrix4f, x, y, 97.0F * healthRatio, healthTopColor, healthBottomColor, pulse);
         float absorption = player.method_6067();
         if (absorption > 0.0F) {
            // Absorption is scaled against max health and capped at full width; drawBar hides it
            // when it is under 1 unit.
            this.drawBar(matrix4f, x, y - 4.0F, 97.0F * Math.min(1.0F, absorption / maxHealth), absorptionColor, 0.9F);
         }

         this.drawOutlinedText(matrix4f, font, String.valueOf((int)Math.ceil((double)health)), x - 4.0F, y - 1.5F, true, -1);
         // Keeps the ridden entity only if it is a class_1309; otherwise the food branch runs.
         class_1309 living = player.method_5854() instanceof class_1309 livingEntity ? livingEntity : null;
         // The right bar starts at centerX + 6 and the left ends at centerX − 6, so two 97-wide
         // bars with a 12-unit gap span the same 206 strip as the hotbar.
         float rightX = centerX + 6.0F;
         if (living != null) {
            float livingRatio = Math.min(1.0F, living.method_6032() / Math.max(1.0F, living.method_6063()));
            this.drawBarBackground(matrix4f, rightX, y, 97.0F);
            this.drawRatioBar(matrix4f, rightX, y, 97.0F, livingRatio, mountTopColor, mountBottomColor, 1.0F);
            this.drawOutlinedText(matrix4f, font, String.valueOf((int)Math.ceil((double)living.method_6032())), rightX + 101.0F, y - 1.5F, false, -1);
         } else {
            int foodLevel = player.method_7344().method_7586();
            // Read on a 20-point scale; e.g. 14 gives 0.7 and a 67.9-wide fill.
            float foodRatio = Math.min(1.0F, (float)foodLevel / 20.0F);
            this.drawBarBackground(matrix4f, rightX, y, 97.0F);
            this.drawRatioBar(matrix4f, rightX, y, 97.0F, foodRatio, foodTopColor, foodBottomColor, 1.0F);
            // The saturation overlay goes on top of the food bar only when getInstance returns a
            // module.
            AppleSkinModule appleSkin = AppleSkinModule.getInstance();
            if (appleSkin != null) {
               appleSkin.renderSaturationBars(matrix4f, player, rightX, y, 97.0F);
            }

            this.drawOutlinedText(matrix4f, font, String.valueOf(foodLevel), rightX + 101.0F, y - 1.5F, false, -1);
            int air = player.method_5669();
            // Shown only while method_5669 is below method_5748; a negative value draws nothing,
            // because the width clamps to 0 and drawBar skips it.
            if (air < player.method_5748()) {
               this.drawBar(matrix4f, rightX, y - 4.0F, 97.0F * Math.max(0.0F, (float)air / (float)player.method_5748()), airColor, 0.9F);
            }
         }

         int armor = player.method_6096();
         if (armor > 0) {
            // Places the badge 13 units left of the health number's left edge, remeasuring that
            // text at the same 5.4 size used to draw it.
            float armorX = x - 4.0F - font.getWidth(String.valueOf((int)Math.ceil((double)health)), 5.4F) - 13.0F;
            WidgetFactory.createPanel().setSize(new Dimensions(5.6F, 5.6F)).setShape(new CornerRadius(1.6F)).setScale(1.0F).setColor(new Palette(ColorUtils.argb(196, 205, 224, 230))).prepare().draw(matrix4f, armorX, y + 1.0F - 2.6F);
            this.drawOutlinedText(matrix4f, font, String.valueOf(armor), armorX - 2.0F, y - 1.5F, true, ColorUtils.argb(206, 214, 230, 255));
         }

      }
   }

   /**
    * Thin 2.2-tall bar whose colour alpha is scaled by alpha; widths under 1 unit are skipped.
    */
   private void drawBar(Matrix4f matrix4f, float x, float y, float width, int color, float alpha) {
      if (!(width < 1.0F)) {
         WidgetFactory.createPanel().setSize(new Dimensions(width, 2.2F)).setShape(new CornerRadius(1.1F)).setScale(1.0F).setColor(new Palette(ColorUtils.scaleAlpha(color, alpha))).prepare().draw(matrix4f, x, y);
      }
   }

   /**
    * Until a module manager returns a BetterHud, returns slot unchanged; once one is found it is
    * cached in instance and its easing is used.
    */
   public static float getSmoothedSlot(int slot) {
      BetterHud module = instance;
      if (module == null) {
         if (Client.instance != null && Client.instance.getModuleManager() != null) {
            module = Client.instance.getModuleManager().getModule(BetterHud.class);
            if (module != null) {
               instance = module;
            } else {
               return (float)slot;
            }
         } else {
            return (float)slot;
         }
      }

      return module.smoothSlot(slot);
   }

   public final boolean isHotbarEnabled() {
      return this.hotbarToggle.isToggled();
   }

   /**
    * Exponential easing toward slot. With smoothing off the value snaps and the timer resets, so
    * re-enabling starts from the fixed 0.016 s delta. At speed 16 that gives a factor of 0.256, so
    * moving from 0 to 4 yields 1.024 in one call; within 0.002 of the target it snaps exactly.
    */
   public final float smoothSlot(int slot) {
      if (!this.smoothHotbarToggle.isToggled()) {
         this.smoothedSlot = (float)slot;
         this.lastSlotNanos = 0L;
         return (float)slot;
      } else {
         long now = System.nanoTime();
         float delta = this.lastSlotNanos == 0L ? 0.016F : Math.min(0.1F, (float)(now - this.lastSlotNanos) / 1.0E9F);
         this.lastSlotNanos = now;
         // Speed is floored at 1, and the factor is capped at 1 so the value never overshoots the
         // target.
         this.smoothedSlot += ((float)slot - this.smoothedSlot) * Math.min(1.0F, delta * Math.max(1.0F, this.smoothSpeedSlider.getValue()));
         if (Math.abs((float)slot - this.smoothedSlot) < 0.002F) {
            this.smoothedSlot = (float)slot;
         }

         return this.smoothedSlot;
      }
   }

   /**
    * Returns the last computed offset without advancing the timer, unlike smoothChatOffset.
    */
   public final float getChatOffset() {
      return this.smoothedChatOffset;
   }

   /**
    * The palette repeats bottom, top, top, bottom across the four corners for a two-colour fill;
    * nothing is drawn under 1 unit wide.
    */
   private void drawGradientBar(Matrix4f matrix4f, float x, float y, float width, int topColor, int bottomColor, float alpha) {
      if (!(width < 1.0F)) {
         int top = ColorUtils.scaleAlpha(topColor, alpha);
         int bottom = ColorUtils.scaleAlpha(bottomColor, alpha);
         WidgetFactory.createPanel().setSize(new Dimensions(width, 5.0F)).setShape(new CornerRadius(2.5F)).setScale(1.0F).setColor(new Palette(bottom, top, top, bottom)).prepare().draw(matrix4f, x, y);
      }
   }

   public final void renderHotbar(class_332 graphics) {
      QuadRenderer.runWithDepth(() -> this.drawHotbar(graphics));
   }

   private void drawHotbar(class_332 graphics) {
      class_746 player = client.field_1724;
      if (player != null) {
         Matrix4f matrix4f = MatrixUtil.poseMatrix(graphics);
         // Slot positions are rebuilt each frame: cleared here, then set only for non-empty
         // stacks, with index 9 for the off-hand stack.
         PoseStore.clearSlots();
         float centerX = (float)graphics.method_51421() / 2.0F;
         float y = (float)graphics.method_51443() - 30.0F - this.smoothChatOffset();
         // method_67532 supplies the selected index, and the selector is drawn at its smoothed,
         // possibly fractional position.
         float smoothed = this.smoothSlot(player.method_31548().method_67532());
         float x = centerX - 103.0F;
         WidgetFactory.createPanel().setSize(new Dimensions(206.0F, 28.0F)).setShape(new CornerRadius(9.0F)).setScale(1.15F).setColor(new Palette(hotbarBackgroundColor)).prepare().draw(matrix4f, x, y);
         WidgetFactory.createButton().withAnchor(new Dimensions(206.0F, 28.0F)).withShape(new CornerRadius(9.0F)).withAlpha(0.7F).withScaleRange(0.8F, 0.8F).withPattern(new Palette(hotbarOutlineColor)).prepare().draw(matrix4f, x, y);
         int accent = Client.instance.getThemeManager().getTheme().getAccentColor().getRGB();

         int i;
         // Nine 20-wide boxes on a 22-unit pitch from x + 4, so the last one ends at x + 200,
         // inside the 206-wide panel.
         for(i = 0; i < 9; ++i) {
            WidgetFactory.createPanel().setSize(new Dimensions(20.0F, 20.0F)).setShape(new CornerRadius(6.0F)).setScale(1.0F).setColor(new Palette(slotFillColor)).prepare().draw(matrix4f, x + 4.0F + (float)i * 22.0F, y + 4.0F);
         }

         // E.g. a smoothed value of 2.5 puts the selector halfway between boxes 2 and 3, at x +
         // 59.
         float selectorX = x + 4.0F + smoothed * 22.0F;
         WidgetFactory.createPanel().setSize(new Dimensions(20.0F, 20.0F)).setShape(new CornerRadius(6.0F)).setScale(1.0F).setColor(new Palette(ColorUtils.withAlpha(accent, 56))).prepare().draw(matrix4f, selectorX, y + 4.0F);
         WidgetFactory.createButton().withAnchor(new Dimensions(20.0F, 20.0F)).withShape(new CornerRadius(6.0F)).withAlpha(0.8F).withScaleRange(0.9F, 0.9F).withPattern(new Palette(ColorUtils.withAlpha(accent, 220))).prepare().draw(matrix4f, selectorX, y + 4.0F);

         class_1799 stack;
         for(i = 0; i < 9; ++i) {
            stack = player.method_31548().method_5438(i);
            if (!stack.method_7960()) {
               // Items sit 2 units inside each box, centring a 16-unit icon in the 20-unit box;
               // coordinates are rounded to whole pixels.
               int slotX = Math.round(x + 6.0F + (float)i * 22.0F);
               int slotY = Math.round(y + 6.0F);
               PoseStore.setSlot(i, slotX, slotY, 16.0F);
               HotbarItemHighlighter.highlight(graphics, stack, slotX, slotY);
               graphics.method_51427(stack, slotX, slotY);
               graphics.method_51431(client.field_1772, stack, slotX, slotY);
            }
         }

         stack = player.method_6079();
         // The active span's left edge extends 30 units to cover the off-hand box only when that
         // stack is non-empty.
         PoseStore.setActive(stack.method_7960() ? x : x - 30.0F, x + 206.0F, y + 6.0F);
         if (!stack.method_7960()) {
            // The 26-wide box at x − 30 leaves a 4-unit gap before the main panel; its item sits 5
            // units in, which centres 16 in 26.
            float offhandX = x - 30.0F;
            WidgetFactory.createPanel().setSize(new Dimensions(26.0F, 28.0F)).setShape(new CornerRadius(9.0F)).setScale(1.15F).setColor(new Palette(hotbarBackgroundColor)).prepare().draw(matrix4f, offhandX, y);
            WidgetFactory.createButton().withAnchor(new Dimensions(26.0F, 28.0F)).withShape(new CornerRadius(9.0F)).withAlpha(0.7F).withScaleRange(0.8F, 0.8F).withPattern(new Palette(hotbarOutlineColor)).prepare().draw(matrix4f, offhandX, y);
            PoseStore.setSlot(9, Math.round(offhandX + 5.0F), Math.round(y + 6.0F), 16.0F);
            HotbarItemHighlighter.highlight(graphics, stack, Math.round(offhandX + 5.0F), Math.round(y + 6.0F));
            graphics.method_51427(stack, Math.round(offhandX + 5.0F), Math.round(y + 6.0F));
            graphics.method_51431(client.field_1772, stack, Math.round(offhandX + 5.0F), Math.round(y + 6.0F));
         }

      }
   }

   public final boolean isExpEnabled() {
      return this.expToggle.isToggled();
   }

   /**
    * Full-width, 5-tall track drawn before each fill so the empty part stays visible.
    */
   private void drawBarBackground(Matrix4f matrix4f, float x, float y, float width) {
      WidgetFactory.createPanel().setSize(new Dimensions(width, 5.0F)).setShape(new CornerRadius(2.5F)).setScale(1.0F).setColor(new Palette(barBackgroundColor)).prepare().draw(matrix4f, x, y);
   }

   /**
    * Like drawGradientBar but takes a ratio: the fill is width × ratio, and nothing is drawn under
    * 1 unit.
    */
   private void drawRatioBar(Matrix4f matrix4f, float x, float y, float width, float ratio, int firstColor, int secondColor, float alpha) {
      float filled = width * ratio;
      if (!(filled < 1.0F)) {
         int first = ColorUtils.scaleAlpha(firstColor, alpha);
         int second = ColorUtils.scaleAlpha(secondColor, alpha);
         WidgetFactory.createPanel().setSize(new Dimensions(filled, 5.0F)).setShape(new CornerRadius(2.5F)).setScale(1.0F).setColor(new Palette(first, second, second, first)).prepare().draw(matrix4f, x, y);
      }
   }

   public final boolean isHealthEnabled() {
      return this.healthToggle.isToggled();
   }
}
