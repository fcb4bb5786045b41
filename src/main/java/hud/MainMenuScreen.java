/*
 * Draws a menu screen with a clock, date, five buttons and an accounts panel, all laid out in a
 * logical coordinate space scaled by guiScale. Each call to method_25394 recomputes the scale,
 * advances the view transition, eases the hover and zoom values, then draws the background, the
 * clock, the buttons and finally the AccountsPanel. The input handlers divide mouse positions by
 * guiScale, consume or ignore input while a fade runs, and route input to the panel when the
 * accounts view is active. A view switch runs NONE, then FADE_OUT for 200, then the view is
 * swapped, then FADE_IN for 250, then NONE again. A click acts on hoveredButton as computed by the
 * most recent draw call.
 */
package hud;

import app.hud.*;
import java.awt.Color;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1044;
import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_429;
import net.minecraft.class_437;
import net.minecraft.class_4749;
import net.minecraft.class_500;
import net.minecraft.class_526;

import org.joml.Matrix4f;

@Environment(EnvType.CLIENT)
public final class MainMenuScreen extends class_437 {
   /**
    * Owns the accounts view. It is laid out every frame from screenWidth and screenHeight, and
    * gets key, char, click and scroll input only while currentView is ACCOUNTS and no fade is
    * running.
    */
   private final AccountsPanel accountList = new AccountsPanel();
   private static final class_2960 backgroundTexture = class_2960.method_60655("belrivik", "images/mainmenu/backmenu.png");
   /**
    * Indexed by button slot 0 to 4. An empty title makes drawButton draw the matching buttonIcons
    * entry with the icon font instead of translated text.
    */
   private static final String[] buttonTitles = new String[]{"Одиночная игра", "Сетевая игра", "Аккаунты", "", ""};
   private static final String[] buttonIcons = new String[]{"", "", "", "i", "s"};
   private static final float referenceWidth = 490.0F;
   private static final float referenceHeight = 300.0F;
   private static final float minScaleDivisor = 2.0F;
   private static final float aspectRatio = 1.7777778F;
   private static final float buttonWidth = 200.0F;
   private static final float buttonHeight = 32.0F;
   private static final float spacing = 7.0F;
   private static final int buttonCount = 5;
   private static final int maxIndex = 4;
   private static final int accountsButtonIndex = 3;
   private static final float hoverScale = 1.08F;
   private static final float textSize = 36.0F;
   private static final float labelSize = 9.0F;
   private static final float smallTextSize = 10.0F;
   private static final float blendSpeed = 3.0F;
   private static final long buttonFadeDuration = 800L;
   private static final long fadeOutDuration = 200L;
   private static final long fadeInDuration = 250L;
   private static final float headerSize = 28.0F;
   private static final float headerOffset = 72.0F;
   private static final float panelOffset = 40.0F;
   private static final float unitScale = 1.0F;
   private static final float sideButtonWidth = 96.0F;
   private static final DateTimeFormatter timeFormat = DateTimeFormatter.ofPattern("HH:mm");
   private static final DateTimeFormatter russianDateFormat = DateTimeFormatter.ofPattern("EEEE, d MMMM", Locale.forLanguageTag("ru"));
   private static final DateTimeFormatter englishDateFormat = DateTimeFormatter.ofPattern("EEEE, d MMMM", Locale.ENGLISH);
   /**
    * Fixed when the instance is created. The opening fade in method_25394 measures from it, so
    * re-initializing the screen does not replay that fade.
    */
   private final long startTime = class_156.method_658();
   /**
    * Per-slot eased state: buttonScales approaches 1.08 on hover and 1 otherwise, and buttonHover
    * approaches 1 or 0; drawButton reads both.
    */
   private final float[] buttonScales = new float[5];
   private final float[] buttonHover = new float[5];
   /**
    * currentView is what gets drawn. targetView only matters during FADE_OUT and becomes
    * currentView when that phase ends.
    */
   private View currentView;
   private View targetView;
   private Phase phase;
   private long phaseStartTime;
   /**
    * Slot under the cursor, or -1. method_25394 writes it and the click handler reads it.
    */
   private int hoveredButton;
   /**
    * Background zoom, starting at 1.08 and eased down to 1 each frame. drawBackground divides the
    * sampled texture region by it.
    */
   private float smoothedScale;
   private float accountsHover;
   /**
    * Layout size in logical units, the pixel size divided by guiScale. All boxes and hit tests use
    * this space.
    */
   private float screenWidth;
   private float screenHeight;
   private float guiScale;
   private long lastFrameTime;
   private boolean guiOpenPlayed;
   private String timeText;
   /**
    * One memo per button, so each label keeps its own truncation result.
    */
   private final TextEllipsis.Memo[] buttonTextMemos;
   /**
    * dateLabelCache, lastDate and lastUse24Hour form the cache that dateLabel refreshes.
    */
   private String dateLabelCache;
   private LocalDate lastDate;
   private boolean lastUse24Hour;
   /**
    * Cleared by method_25426, so the next frame resets lastFrameTime and measures a zero frame
    * time instead of the gap since the screen was last shown.
    */
   private boolean initialized;

   public MainMenuScreen() {
      super(class_2561.method_30163("BelriVik"));
      this.currentView = MainMenuScreen.View.MENU;
      this.targetView = MainMenuScreen.View.MENU;
      this.phase = MainMenuScreen.Phase.NONE;
      this.hoveredButton = -1;
      this.smoothedScale = 1.08F;
      this.timeText = "";
      this.buttonTextMemos = new TextEllipsis.Memo[5];

      for(int i = 0; i < 5; ++i) {
         this.buttonTextMemos[i] = new TextEllipsis.Memo();
      }

      this.guiScale = 1.0F;
      // Scales start at 1, so no button looks hovered on the first frame before updateButtons
      // runs.
      Arrays.fill(this.buttonScales, 1.0F);
   }

   public final boolean method_25422() {
      return false;
   }

   public final boolean method_25421() {
      return false;
   }

   /**
    * Starts a transition only when the view differs and the phase is NONE. Requests made during a
    * fade are dropped, so a fade cannot restart midway and the sound plays once per real switch.
    */
   private void switchTo(View view) {
      if (this.currentView != view && this.phase == MainMenuScreen.Phase.NONE) {
         this.targetView = view;
         this.phase = MainMenuScreen.Phase.FADE_OUT;
         this.phaseStartTime = class_156.method_658();
         SoundPlayer.play("click_left", 0.42F);
      }
   }

   /**
    * Slots 0, 1 and 4 open a new screen that receives this instance, slot 2 fades to the accounts
    * view, and slot 3 calls method_1592 on field_22787. The click sound plays first, even for an
    * index outside 0 to 4.
    */
   private void activate(int index) {
      SoundPlayer.play("click_left", 0.42F);
      switch (index) {
         case 0 -> this.field_22787.method_1507(new class_526(this));
         // Which of the two screens opens depends on the boolean field_21840.
         case 1 ->
            this.field_22787.method_1507((class_437)(this.field_22787.field_1690.field_21840 ? new class_500(this) : new class_4749(this)));
         case 2 -> this.switchTo(MainMenuScreen.View.ACCOUNTS);
         case 3 -> this.field_22787.method_1592();
         case 4 -> this.field_22787.method_1507(new class_429(this, this.field_22787.field_1690));
      }

   }

   @Override
   public final boolean method_25404(class_11908 input) {
      // While a fade runs, every key is reported as handled, so nothing reaches the panel or the
      // superclass until the phase is NONE.
      if (this.phase != MainMenuScreen.Phase.NONE) {
         return true;
      } else {
         if (this.currentView == MainMenuScreen.View.ACCOUNTS) {
            if (this.accountList.keyPressed(input.comp_4795(), input.comp_4797())) {
               return true;
            }

            // In the accounts view, key code 256, if the panel does not claim it, fades back to
            // the menu.
            if (input.comp_4795() == 256) {
               this.switchTo(MainMenuScreen.View.MENU);
               return true;
            }
         }

         return super.method_25404(input);
      }
   }

   @Override
   public final boolean method_25402(class_11909 event, boolean doubleClick) {
      if (this.phase != MainMenuScreen.Phase.NONE) {
         return true;
      } else {
         // Dividing by guiScale turns pixel positions into the logical units used by buttonBox and
         // the panel.
         float mouseX = (float)(event.comp_4798() / (double)this.guiScale);
         float mouseY = (float)(event.comp_4799() / (double)this.guiScale);
         if (this.currentView == MainMenuScreen.View.ACCOUNTS) {
            if (this.accountList.mouseClicked(mouseX, mouseY, event.method_74245())) {
               return true;
            } else if (event.method_74245() == 0) {
               this.switchTo(MainMenuScreen.View.MENU);
               return true;
            } else {
               return super.method_25402(event, doubleClick);
            }
         } else if (event.method_74245() != 0) {
            return super.method_25402(event, doubleClick);
         } else if (this.hoveredButton >= 0) {
            this.activate(this.hoveredButton);
            return true;
         } else {
            return super.method_25402(event, doubleClick);
         }
      }
   }

   @Override
   public final boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
      // Scrolling is only used in the idle accounts view. In every other case this returns false
      // without asking the superclass.
      if (this.currentView == MainMenuScreen.View.ACCOUNTS && this.phase == MainMenuScreen.Phase.NONE) {
         if (this.accountList.mouseScrolled((float)(mouseX / (double)this.guiScale), (float)(mouseY / (double)this.guiScale), verticalAmount)) {
            return true;
         } else {
            return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
         }
      } else {
         return false;
      }
   }

   @Override
   public final boolean method_25400(class_11905 event) {
      // Characters reach the panel only in the idle accounts view; otherwise, or when the panel
      // declines them, the superclass gets them.
      if (this.currentView == MainMenuScreen.View.ACCOUNTS && this.phase == MainMenuScreen.Phase.NONE && this.accountList.charTyped(event.comp_4793())) {
         return true;
      } else {
         return super.method_25400(event);
      }
   }

   /**
    * Left empty so this hook draws nothing; method_25394 paints the backdrop itself through
    * drawBackground.
    */
   @Override
   public final void method_25420(class_332 context, int mouseX, int mouseY, float partialTick) {
   }

   @Override
   public final void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
      long now = class_156.method_658();
      if (!this.initialized) {
         this.initialized = true;
         this.lastFrameTime = now;
      }

      // Seconds since the last frame, held between 0 and 0.1 so a stall cannot make eased values
      // jump. Example: 16 ms gives 0.016, and a 500 ms pause gives 0.1.
      float frameTime = class_3532.method_15363((float)(now - this.lastFrameTime) / 1000.0F, 0.0F, 0.1F);
      this.lastFrameTime = now;
      this.timeText = LocalTime.now().format(timeFormat);
      // The scale is updated first so the layout sizes are current. updatePhase runs before the
      // alpha reads so a fade that just ended counts this frame.
      this.updateScale();
      this.updatePhase(now);
      this.smoothedScale = class_3532.method_16439(frameTime * 3.0F, this.smoothedScale, 1.0F);
      // Quartic ease-out over 800 time units. At 400 elapsed, t is 0.5 and visibility is 1 - 0.5^4
      // = 0.9375; from 800 on it stays at 1.
      float visibility = 1.0F - (float)Math.pow(1.0F - class_3532.method_15363((float)(now - this.startTime) / 800.0F, 0.0F, 1.0F), 4.0);
      float menuAlpha = this.viewAlpha(now, MainMenuScreen.View.MENU);
      float accountsAlpha = this.viewAlpha(now, MainMenuScreen.View.ACCOUNTS);
      // Fires once, on the first frame visibility passes 0.1.
      if (!this.guiOpenPlayed && visibility > 0.1F) {
         SoundPlayer.play("gui_open", 0.45F);
         this.guiOpenPlayed = true;
      }

      float mx = (float)mouseX / this.guiScale;
      float my = (float)mouseY / this.guiScale;
      // Hit testing runs before updateButtons, so hover easing and the next click both use this
      // frame's result.
      this.hoveredButton = this.canUseMenu(visibility) ? this.buttonAt(mx, my, visibility) : -1;
      this.updateButtons(frameTime);
      this.accountList.layout(this.screenWidth, this.screenHeight);
      // Everything below draws in logical units. The scale by guiScale maps them back to pixels,
      // and popMatrix restores the stack.
      context.method_51448().pushMatrix();
      context.method_51448().scale(this.guiScale, this.guiScale);
      Matrix4f matrix4f = MatrixUtil.poseMatrix(context);
      this.drawBackground(matrix4f);
      if (menuAlpha > 0.01F && visibility > 0.01F) {
         // The menu slides down by up to 20 units as its alpha falls, both while fading out and
         // while fading in.
         float slide = (1.0F - menuAlpha) * 20.0F;
         this.drawClock(matrix4f, visibility * menuAlpha, visibility, slide);
         this.drawButtons(matrix4f, visibility * menuAlpha, visibility, slide);
      }

      if (accountsAlpha > 0.01F) {
         this.accountList.render(matrix4f, mx, my, accountsAlpha, 40.0F, now, this.guiScale);
      }

      context.method_51448().popMatrix();
   }

   /**
    * Keeps a 490 by 300 logical area visible. With logicalScale 1, a 960 by 540 window gives
    * min(1.96, 1.8), capped to 1, so guiScale is 1. A 400 by 240 window gives min(0.816, 0.8) =
    * 0.8, so the logical screen is 500 by 300. Unless the 0.05 floor applies, screenWidth never
    * drops below 490 and screenHeight never below 300.
    */
   private void updateScale() {
      float logicalScale = 2.0F / this.field_22787.method_22683().method_4495();
      this.guiScale = Math.max(0.05F, logicalScale * Math.min(1.0F, Math.min(this.field_22789 / logicalScale / 490.0F, this.field_22790 / logicalScale / 300.0F)));
      this.screenWidth = (float)this.field_22789 / this.guiScale;
      this.screenHeight = (float)this.field_22790 / this.guiScale;
   }

   /**
    * After 200 in FADE_OUT, the target becomes current and FADE_IN starts at now. After 250 in
    * FADE_IN, the phase returns to NONE. Checks happen once per frame, so a phase can overrun by
    * up to one frame.
    */
   private void updatePhase(long now) {
      if (this.phase != MainMenuScreen.Phase.NONE) {
         long elapsed = now - this.phaseStartTime;
         if (this.phase == MainMenuScreen.Phase.FADE_OUT && elapsed >= 200L) {
            this.currentView = this.targetView;
            this.phase = MainMenuScreen.Phase.FADE_IN;
            this.phaseStartTime = now;
         } else if (this.phase == MainMenuScreen.Phase.FADE_IN && elapsed >= 250L) {
            this.phase = MainMenuScreen.Phase.NONE;
         }

      }
   }

   /**
    * Only currentView can have non-zero alpha, so the old view is fully gone before the new one
    * appears. Fade-out uses 1 - p^3, so at 100 of 200 (p 0.5) it is 0.875. Fade-in uses
    * easeOutCubic, which at 125 of 250 is also 0.875.
    */
   private float viewAlpha(long now, View view) {
      if (this.phase == MainMenuScreen.Phase.NONE) {
         return this.currentView == view ? 1.0F : 0.0F;
      } else if (this.phase == MainMenuScreen.Phase.FADE_OUT) {
         if (this.currentView != view) {
            return 0.0F;
         } else {
            float progress = class_3532.method_15363((float)(now - this.phaseStartTime) / 200.0F, 0.0F, 1.0F);
            return 1.0F - progress * progress * progress;
         }
      } else if (this.currentView != view) {
         return 0.0F;
      } else {
         return easeOutCubic(class_3532.method_15363((float)(now - this.phaseStartTime) / 250.0F, 0.0F, 1.0F));
      }
   }

   private static float easeOutCubic(float value) {
      return 1.0F - (float)Math.pow(1.0F - value, 3.0);
   }

   /**
    * Visibility must pass 0.8, so buttons cannot be hovered or clicked while they are still
    * sliding in.
    */
   private boolean canUseMenu(float visibility) {
      return this.currentView == MainMenuScreen.View.MENU && this.phase == MainMenuScreen.Phase.NONE && visibility > 0.8F;
   }

   private void drawBackground(Matrix4f matrix4f) {
      class_1044 texture = class_310.method_1551().method_1531().method_4619(backgroundTexture);
      // The height is held to at least 1 so a collapsed window does not divide by zero.
      float screenAspect = this.screenWidth / Math.max(1.0F, this.screenHeight);
      float uWidth = 1.0F;
      float vHeight = 1.0F;
      // crop the 16:9 texture so it covers the screen without stretching
      if (screenAspect > 1.7777778F) {
         vHeight = 1.7777778F / screenAspect;
      } else {
         uWidth = screenAspect / 1.7777778F;
      }

      // the opening zoom shrinks the sampled region
      uWidth /= this.smoothedScale;
      vHeight /= this.smoothedScale;
      // Centers the region. Example: a 600 by 300 screen has aspect 2, so vHeight is 0.889;
      // divided by 1.08 that is 0.823, with v0 0.088, uWidth 0.926 and u0 0.037.
      float u0 = (1.0F - uWidth) / 2.0F;
      float v0 = (1.0F - vHeight) / 2.0F;
      WidgetFactory.createLabel().setSize(new Dimensions(this.screenWidth, this.screenHeight)).setRadius(CornerRadius.ZERO).setTextureRegion(u0, v0, uWidth, vHeight, texture).setTint(new Palette(Color.WHITE)).build().render(matrix4f, 0.0F, 0.0F);
   }

   /**
    * The time, at size 36, sits 72 above the menu top. The date, at size 10, sits 28 above it,
    * with alpha 199 of 255 so it is dimmer. Both are centered by their measured width.
    */
   private void drawClock(Matrix4f matrix4f, float alpha, float visibility, float offset) {
      BitmapFont font = FontHolder.textFont.get();
      float centerX = this.screenWidth / 2.0F;
      float anchor = this.menuTop(visibility, offset);
      float timeWidth = font.getWidth(this.timeText, 36.0F);
      WidgetFactory.createSlider().setIcon(font).setText(this.timeText).setWidth(36.0F).setHeight(0.05F).setColor(color(16777215, alpha * 255.0F)).build().render(matrix4f, centerX - timeWidth / 2.0F, anchor - 72.0F);
      String date = this.dateLabel();
      float dateWidth = font.getWidth(date, 10.0F);
      WidgetFactory.createSlider().setIcon(font).setText(date).setWidth(10.0F).setHeight(0.05F).setColor(color(16777215, alpha * 199.0F)).build().render(matrix4f, centerX - dateWidth / 2.0F, anchor - 28.0F);
   }

   /**
    * Rebuilds only on the first call, when the day changes, or when Lang.isEnglish() flips; that
    * flag picks the English rather than the Russian formatter.
    */
   private String dateLabel() {
      LocalDate today = LocalDate.now();
      boolean use24 = Lang.isEnglish();
      if (this.dateLabelCache == null || use24 != this.lastUse24Hour || !today.equals(this.lastDate)) {
         this.lastDate = today;
         this.lastUse24Hour = use24;
         this.dateLabelCache = LocalDateTime.now().format(use24 ? englishDateFormat : russianDateFormat);
      }

      return this.dateLabelCache;
   }

   private void drawButtons(Matrix4f matrix4f, float alpha, float visibility, float offset) {
      for(int i = 0; i < 5; ++i) {
         // Each later button starts 0.12 further into visibility. Example: slot 1 at visibility
         // 0.5 gives (0.5 - 0.12) / 0.94 ≈ 0.404 before easing.
         float delay = i * 0.12F;
         float scaledVisibility = class_3532.method_15363((visibility - delay) / (1.0F - delay * 0.5F), 0.0F, 1.0F);
         this.drawButton(matrix4f, i, this.buttonBox(i, visibility, offset), alpha * easeOutCubic(scaledVisibility));
      }

   }

   /**
    * Returns x, y, width and height. Slots 0 to 2 are 200 by 32, centered and 39 apart (32 plus
    * 7). Slots 3 and 4 are 96 wide with a 9 gap, in a centered 201-wide row 117 below the top.
    * Example at screenWidth 500: main buttons start at x 150, slot 3 at 149.5 and slot 4 at 254.5.
    */
   private float[] buttonBox(int index, float visibility, float offset) {
      float top = this.menuTop(visibility, offset);
      if (index < 3) {
         return new float[]{this.screenWidth / 2.0F - 100.0F, top + (float)index * 39.0F, 200.0F, 32.0F};
      } else {
         float rowWidth = 96.0F + 105.0F;
         float left = this.screenWidth / 2.0F - rowWidth / 2.0F;
         return new float[]{left + (index == 3 ? 0.0F : 105.0F), top + 117.0F, 96.0F, 32.0F};
      }
   }

   /**
    * Centers the block from the clock top (-72 plus the baseline offset) to the last row's bottom
    * (117 + 32 = 149). It then lowers the block by 60 times the missing visibility, plus the
    * offset.
    */
   private float menuTop(float visibility, float offset) {
      float clockTop = -72.0F + FontHolder.textFont.get().getBaselineOffset(this.timeText, 36.0F);
      return this.screenHeight / 2.0F - (clockTop + 149.0F) / 2.0F + (1.0F - visibility) * 60.0F + offset;
   }

   /**
    * Below 0.01 alpha the button is skipped. The box scales about its center, so a 200-wide button
    * at scale 1.08 is 216 wide and starts 8 further left.
    */
   private void drawButton(Matrix4f matrix4f, int index, float[] box, float alpha) {
      if (!(alpha < 0.01F)) {
         float scale = this.buttonScales[index];
         float hover = this.buttonHover[index];
         float width = box[2] * scale;
         float height = box[3] * scale;
         float x = box[0] + box[2] / 2.0F - width / 2.0F;
         float y = box[1] + box[3] / 2.0F - height / 2.0F;
         float radius = 4.0F * scale;
         // On the 0 to 255 scale, the fill goes from 150 to 200 and the border from 150 to 230 as
         // hover rises.
         float backgroundAlpha = alpha * (150.0F + hover * 50.0F);
         float borderAlpha = alpha * (150.0F + hover * 80.0F);
         int background;
         int border;
         int text;
         // Slot 3 colors follow accountsHover, and its text keeps red at maximum while green and
         // blue use 255 and 140 as endpoints. All other slots use fixed colors.
         if (index == 3) {
            background = class_3532.method_48781(this.accountsHover, 20, 42) << 16 | class_3532.method_48781(this.accountsHover, 23, 20) << 8 | class_3532.method_48781(this.accountsHover, 31, 20);
            border = class_3532.method_48781(this.accountsHover, 37, 90) << 16 | class_3532.method_48781(this.accountsHover, 42, 58) << 8 | class_3532.method_48781(this.accountsHover, 54, 58);
            text = 0xff0000 | class_3532.method_48781(this.accountsHover, 255, 140) << 8 | class_3532.method_48781(this.accountsHover, 255, 140);
         } else {
            background = 1316639;
            border = 2435638;
            text = 16777215;
         }

         WidgetFactory.createToggle().setShape(new Dimensions(width, height)).setMode(new CornerRadius(radius)).setOffset(15.0F * alpha).setAlpha(1.0F).setAnchor(new Palette(withAlpha(395280, alpha * 80.0F))).build().render(matrix4f, x, y);
         WidgetFactory.createPanel().setSize(new Dimensions(width, height)).setShape(new CornerRadius(radius)).setScale(1.15F).setColor(new Palette(withAlpha(background, backgroundAlpha))).build().render(matrix4f, x, y);
         WidgetFactory.createButton().withAnchor(new Dimensions(width, height)).withShape(new CornerRadius(radius)).withAlpha(1.0F).withScaleRange(0.8F, 0.8F).withPattern(new Palette(withAlpha(border, borderAlpha))).build().render(matrix4f, x, y);
         String title = buttonTitles[index];
         if (!title.isEmpty()) {
            BitmapFont font = FontHolder.textFont.get();
            float size = 9.5F * scale;
            // The translated title is truncated to the button width minus 16 units of padding.
            String label = this.buttonTextMemos[index].truncate(font, Lang.translate(title), width - 16.0F, size);
            float labelWidth = font.getWidth(label, size);
            WidgetFactory.createSlider().setIcon(font).setText(label).setWidth(size).setHeight(0.05F).setColor(color(text, alpha * 255.0F)).build().render(matrix4f, x + (width - labelWidth) / 2.0F, y + (height - size * 0.963F) / 2.0F);
         } else {
            BitmapFont font = FontHolder.iconFont.get();
            float size = 15.0F * scale;
            String icon = buttonIcons[index];
            float iconWidth = font.getWidth(icon, size);
            WidgetFactory.createSlider().setIcon(font).setText(icon).setWidth(size).setHeight(0.05F).setColor(color(text, alpha * 255.0F)).build().render(matrix4f, x + (width - iconWidth) / 2.0F, y + (height - size) / 2.0F);
         }

      }
   }

   /**
    * Returns the first slot whose box contains the point, with boundaries inclusive. Offset 0
    * matches what is drawn, because canUseMenu only allows hit tests when the slide offset is 0.
    */
   private int buttonAt(float mouseX, float mouseY, float visibility) {
      for(int i = 0; i < 5; ++i) {
         if (contains(this.buttonBox(i, visibility, 0.0F), mouseX, mouseY)) {
            return i;
         }
      }

      return -1;
   }

   private static boolean contains(float[] box, float mouseX, float mouseY) {
      return mouseX >= box[0] && mouseX <= box[0] + box[2] && mouseY >= box[1] && mouseY <= box[1] + box[3];
   }

   /**
    * Each value moves toward its target at a rate scaled by frameTime: 10 for hover, 12 for scale
    * and 8 for accountsHover.
    */
   private void updateButtons(float frameTime) {
      for(int i = 0; i < 5; ++i) {
         float targetHover = this.hoveredButton == i ? 1.0F : 0.0F;
         this.buttonHover[i] = class_3532.method_16439(frameTime * 10.0F, this.buttonHover[i], targetHover);
         this.buttonScales[i] = class_3532.method_16439(frameTime * 12.0F, this.buttonScales[i], this.hoveredButton == i ? 1.08F : 1.0F);
      }

      this.accountsHover = class_3532.method_16439(frameTime * 8.0F, this.accountsHover, this.hoveredButton == 3 ? 1.0F : 0.0F);
   }

   private static Color color(int base, float alpha) {
      return new Color(withAlpha(base, alpha), true);
   }

   /**
    * Truncates the alpha to an int, clamps it to 0 to 255, and puts it in the top byte of base.
    * Example: base 0x123456 with alpha 300 gives 0xFF123456, and alpha 127.9 gives a top byte of
    * 127.
    */
   private static int withAlpha(int base, float alpha) {
      return class_3532.method_15340((int)alpha, 0, 255) << 24 | base & 16777215;
   }

   /**
    * Resetting initialized makes the first frame after re-initialization start with a zero frame
    * time.
    */
   @Override
   protected final void method_25426() {
      this.initialized = false;
      super.method_25426();
   }

   /**
    * MENU shows the clock and buttons; ACCOUNTS shows only the panel.
    */
   private static enum View {
      MENU,
      ACCOUNTS;

      private View() {
      }
   }

   /**
    * NONE is idle. FADE_OUT and FADE_IN are the two halves of a view switch, during which the
    * input handlers consume or ignore input.
    */
   private static enum Phase {
      NONE,
      FADE_OUT,
      FADE_IN;

      private Phase() {
      }
   }
}
