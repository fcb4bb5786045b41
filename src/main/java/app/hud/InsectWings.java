/*
 * Builds animated two-sided insect wing cosmetics from one parameter record, with five preset
 * factories. Each frame, build derives a flap frequency and amplitude from movement state and
 * advances a stored phase by the elapsed time. It turns that phase into a wing angle, then draws
 * the same wing pair twice, once mirrored. renderWings places an upper and a lower panel through
 * renderPanel, which can add a pulsing glow copy. When the style has dust and quality allows,
 * renderGlow scatters drifting sprites.
 */
package app.hud;

import hud.MathUtil;

public final class InsectWings extends Cosmetic {
   private final Style style;
   private final Sprite upperWing;
   private final Sprite lowerWing;
   private final Sprite glowStar;
   private final Sprite glowSoft;
   /**
    * phase accumulates across frames so flap speed can change without the sine jumping; lastTime
    * holds the seconds value of the previous build call.
    */
   private float phase;
   private float lastTime;

   public InsectWings(String id, String label, Style style) {
      super(id, label, CosmeticSlot.WINGS, AnchorPoint.BODY);
      this.glowStar = CosmeticSprites.getSprite("glow_star");
      this.glowSoft = CosmeticSprites.getSprite("glow_soft");
      this.style = style;
      // Both wing sprites are flipped on load, which leaves the flipped orientation as the one
      // every panel is drawn with.
      this.upperWing = CosmeticSprites.getSprite(style.upperRegion).flip();
      this.lowerWing = CosmeticSprites.getSprite(style.lowerRegion).flip();
      // Any style with shimmer or dust is locked, so of the five presets only the monarch starts
      // unlocked.
      this.locked = style.shimmer || style.dust;
      this.description = style.hint;
   }

   @Override
 public final int getPrimaryColor() {
      return this.style.base;
   }

   @Override
 public final float getScale() {
      return 0.9F;
   }

   /**
    * Draws one quad in the style's material. When glow is requested and state.glow is positive, it
    * draws a second GLOW quad pushed 0.004 further along z so the two surfaces do not coincide.
    */
   private void renderPanel(
      MatrixStack matrices, Sprite sprite, float x, float y, float z, float width, float height, float depth, int a, int b, int c, int d, boolean glow, AuraState state
   ) {
      matrices.addQuadCorners(this.style.material, sprite, x, y, z, 0.0F, 0.0F, 0.0F, width, height, depth, x + width, y + height, z + depth, a, b, c, d);
      if (glow && state.glow > 0.0F) {
         // Intensity swings 0.18±0.1 and is scaled by state.glow, with the x term putting panels
         // out of step; at glow 1 and a sine peak it is 0.28 on corners a and d and 0.14 on b and
         // c.
         float intensity = (0.18F + 0.1F * MathUtil.sinF(state.seconds * 3.1F + x * 5.0F)) * state.glow;
         matrices.addQuadCorners(
            RenderMode.GLOW,
            sprite,
            x,
            y,
            z + 0.004F,
            0.0F,
            0.0F,
            0.004F,
            width,
            height,
            depth + 0.004F,
            x + width,
            y + height,
            z + depth + 0.004F,
            MathUtil.withAlpha(a, intensity),
            MathUtil.withAlpha(b, intensity * 0.5F),
            MathUtil.withAlpha(c, intensity * 0.5F),
            MathUtil.withAlpha(d, intensity)
         );
      }
   }

   /**
    * Every push in this method and in renderWings is matched by a pop, so the matrix stack ends
    * where it began.
    */
   @Override
   public final void build(MatrixStack matrices, AuraState state) {
      Style s = this.style;
      MotionTracker t = state.timer;
      // While state.visible is set, arousal is fixed at 0.25. Otherwise lean, being airborne and
      // sliding add up and are clamped to 0..1, so lean 0.5 on the ground without sliding gives
      // 0.7, and being airborne alone saturates it to 1.
      float arousal = state.visible ? 0.25F : MathUtil.clamp01(t.lean * 1.4F + (t.isAirborne() ? 1.0F : 0.0F) + (t.sliding ? 1.0F : 0.0F));
      float hz = MathUtil.lerp(arousal, s.idleHz, s.moveHz);
      float amp = MathUtil.lerp(arousal, s.idleAmp, s.moveAmp);
      float dt = state.seconds - this.lastTime;
      // A negative step or one longer than a second (a reset clock or a long stall) counts as
      // zero, so the phase never leaps.
      if (dt < 0.0F || dt > 1.0F) {
         dt = 0.0F;
      }

      this.lastTime = state.seconds;
      // This is the phase step: the moth idles at 0.9 Hz, so a 0.05 s frame adds 0.05 × 0.9 × 2π ≈
      // 0.283 rad.
      this.phase += dt * hz * (float) (Math.PI * 2);
      float swing = MathUtil.sinF(this.phase);
      // Ground gives 0.1, swimming 0.25, airborne 1.0 and other cases 0.75. Body pitch is then
      // folded in and the result clamped, so standing level gives 0.1 × 0.6 = 0.06.
      float effectiveGrounded = state.visible ? 0.85F : (t.onGround ? 0.1F : (t.swimming ? 0.25F : (t.isAirborne() ? 1.0F : 0.75F)));
      effectiveGrounded = MathUtil.clamp01(state.tween.body.pitch * 0.6F + effectiveGrounded * 0.6F);
      float posture = MathUtil.lerp(effectiveGrounded, 0.0F, 1.0F);
      // posture picks a rest angle between 1.35 and 0.35 rad, and the flap swing times amp is
      // added on top.
      float restAngle = MathUtil.lerp(posture, 1.35F, 0.35F);
      float dihedral = restAngle + swing * amp;
      matrices.push();
      matrices.translate(0.0F, -0.1F, 0.16F);
      matrices.rotateZ(state.tween.body.roll * 0.4F);
      matrices.scaleUniform(s.size * state.size);

      this.renderWings(matrices, state, dihedral, swing, 1);
      // The second pass runs under mirrorX with side -1, reusing the same geometry for the
      // opposite wing; side affects only the dust seeding.
      matrices.push().mirrorX();
      this.renderWings(matrices, state, dihedral, swing, -1);
      matrices.pop();
      matrices.pop();
   }

   /**
    * Six style colors pass through state.apply and get the style's alpha. The upper panel turns by
    * the full dihedral, while the lower one turns by 0.9 of it plus 0.08 of the swing, so the hind
    * wing trails slightly.
    */
   private void renderWings(MatrixStack matrices, AuraState state, float dihedral, float swing, int side) {
      Style s = this.style;
      float alpha = s.alpha;
      int base = MathUtil.withAlpha(state.apply(s.base), alpha);
      int tipFar = MathUtil.withAlpha(state.apply(s.farLow), alpha);
      int tipRoot = MathUtil.withAlpha(state.apply(s.farHigh), alpha);
      int trim = MathUtil.withAlpha(state.apply(s.top), alpha);
      int hind = MathUtil.withAlpha(state.apply(s.lowerBase), alpha);
      int hindTip = MathUtil.withAlpha(state.apply(s.lowerFar), alpha);
      matrices.push();
      matrices.translate(0.04F, 0.02F, 0.0F);
      matrices.rotateY(-dihedral);
      matrices.rotateX(-0.12F);
      this.renderPanel(matrices, this.upperWing, 0.82F, -0.06F, 0.02F, 0.18F, 0.86F, 0.0F, tipFar, base, trim, tipRoot, s.shimmer, state);
      matrices.pop();
      matrices.push();
      matrices.translate(0.04F, -0.12F, 0.01F);
      matrices.rotateY(-(dihedral * 0.9F + swing * 0.08F));
      matrices.rotateX(0.1F);
      this.renderPanel(matrices, this.lowerWing, 0.6F, -0.42F, 0.08F, 0.02F, 0.5F, 0.0F, hindTip, hind, hind, hindTip, s.shimmer, state);
      matrices.pop();
      // Dust needs the style flag, a positive glow and high quality; all three must hold.
      if (s.dust && state.glow > 0.0F && matrices.isHighQuality()) {
         this.renderGlow(matrices, state, side);
      }
   }

   /**
    * Draws seven glow sprites, with even indices using the star sprite and odd ones the soft
    * sprite.
    */
   private void renderGlow(MatrixStack matrices, AuraState state, int side) {
      int color = state.apply(this.style.farHigh);

      for (int i = 0; i < 7; i++) {
         // Each sprite's cycle position u loops from 0 to 1 about every 1.82 s (1/0.55). A
         // per-sprite hash offset, seeded with side, keeps particles and sides out of step.
         float u = MathUtil.fract(state.seconds * 0.55F + MathUtil.hash2D(state.seed + side, i));
         float px = 0.35F + MathUtil.hash2D(state.seed, i + 30) * 0.5F;
         // Over one cycle a sprite falls 0.7 units and drifts 0.1 outward in z.
         float py = 0.3F - u * 0.7F + MathUtil.hash2D(state.seed, i + 40) * 0.4F;
         float pz = 0.12F + MathUtil.signedHash(state.seed, i + 50) * 0.12F + u * 0.1F;
         // fade is sin(uπ): 0 at both ends of the cycle and 1 at the midpoint. That sizes each
         // sprite from 0.025 to 0.045 and lets it vanish before it wraps.
         float fade = MathUtil.sinF(u * (float) Math.PI);
         float sz = 0.025F + 0.02F * fade;
         Sprite sprite = i % 2 == 0 ? this.glowStar : this.glowSoft;
         matrices.addSprite(RenderMode.GLOW, sprite, px, py, pz, sz, sz, u * 4.0F, MathUtil.withAlpha(color, fade * 0.85F * state.glow));
      }
   }

   /**
    * The factories pass Style fields strictly by position: colors, then alpha, size, idle Hz and
    * amplitude, move Hz and amplitude, shimmer, dust and hint. The dragonfly has the fastest
    * flutter (3 Hz idle, 12 Hz moving) with the smallest amplitudes.
    */
   public static InsectWings createDragonfly() {
      return new InsectWings(
         "wings_dragonfly",
         "Крылья стрекозы",
         new Style(
            "fairy_upper",
            "fairy_lower",
            RenderMode.TRANSLUCENT,
            -1638410,
            -6294576,
            -3735572,
            -1,
            -2555920,
            -7411516,
            0.6F,
            1.15F,
            3.0F,
            0.04F,
            12.0F,
            0.2F,
            true,
            false,
            "Узкие стеклянные крылья, дрожащие так быстро, что почти не видны."
         )
      );
   }

   public static InsectWings createMoth() {
      return new InsectWings(
         "wings_moth",
         "Крылья мотылька",
         new Style(
            "fairy_upper",
            "fairy_lower",
            RenderMode.TRANSLUCENT,
            -1516352,
            -4679062,
            -858420,
            -2570072,
            -2702176,
            -5732006,
            0.9F,
            1.0F,
            0.9F,
            0.12F,
            5.0F,
            0.4F,
            false,
            true,
            "Пыльные бежевые крылья ночного мотылька с золотистой пылью."
         )
      );
   }

   /**
    * The monarch is the slowest flapper (0.45 Hz idle, 2.6 Hz moving), and with neither shimmer
    * nor dust it draws no glow layers at all.
    */
   public static InsectWings createMonarch() {
      return new InsectWings(
         "wings_monarch",
         "Крылья монарха",
         new Style(
            "butterfly_upper",
            "butterfly_lower",
            RenderMode.SOLID,
            -30180,
            -38384,
            -22982,
            -1941492,
            -26070,
            -1548276,
            1.0F,
            1.1F,
            0.45F,
            0.35F,
            2.6F,
            0.55F,
            false,
            false,
            "Оранжевые крылья с чёрными жилками и белыми точками каймы. Медленно дышат на месте."
         )
      );
   }

   public static InsectWings createMorpho() {
      return new InsectWings(
         "wings_morpho",
         "Крылья морфо",
         new Style(
            "butterfly_upper",
            "butterfly_lower",
            RenderMode.SOLID,
            -13730817,
            -14725162,
            -10041601,
            -14396988,
            -12743681,
            -14792520,
            1.0F,
            1.1F,
            0.4F,
            0.3F,
            2.4F,
            0.5F,
            true,
            false,
            "Синие крылья тропической бабочки с металлическим отливом."
         )
      );
   }

   public static InsectWings createFairy() {
      return new InsectWings(
         "wings_fairy",
         "Крылья феи",
         new Style(
            "fairy_upper",
            "fairy_lower",
            RenderMode.TRANSLUCENT,
            -2098945,
            -25624,
            -6560513,
            -3152,
            -3673857,
            -2054401,
            0.72F,
            1.05F,
            2.4F,
            0.05F,
            7.0F,
            0.32F,
            true,
            true,
            "Прозрачные переливающиеся плёнки: трепещут на бегу и сыплют пыльцу."
         )
      );
   }

   /**
    * Component order is the positional contract every factory relies on, so reordering components
    * silently remaps presets.
    */
   public record Style(
      String upperRegion,
      String lowerRegion,
      RenderMode material,
      int base,
      int farLow,
      int farHigh,
      int top,
      int lowerBase,
      int lowerFar,
      float alpha,
      float size,
      float idleHz,
      float idleAmp,
      float moveHz,
      float moveAmp,
      boolean shimmer,
      boolean dust,
      String hint
   ) {
      public Style(
         String upperRegion,
         String lowerRegion,
         RenderMode material,
         int base,
         int farLow,
         int farHigh,
         int top,
         int lowerBase,
         int lowerFar,
         float alpha,
         float size,
         float idleHz,
         float idleAmp,
         float moveHz,
         float moveAmp,
         boolean shimmer,
         boolean dust,
         String hint
      ) {
         this.upperRegion = upperRegion;
         this.lowerRegion = lowerRegion;
         this.material = material;
         this.base = base;
         this.farLow = farLow;
         this.farHigh = farHigh;
         this.top = top;
         this.lowerBase = lowerBase;
         this.lowerFar = lowerFar;
         this.alpha = alpha;
         this.size = size;
         this.idleHz = idleHz;
         this.idleAmp = idleAmp;
         this.moveHz = moveHz;
         this.moveAmp = moveAmp;
         this.shimmer = shimmer;
         this.dust = dust;
         this.hint = hint;
      }
   }
}
