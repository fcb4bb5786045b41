/*
 * Draws one hand's held item each call, along one of three paths: a block-state model for block
 * items that pass shouldRenderModel, a map or method_3233 path for most other items, and a
 * method_3233 path with a cached stack copy for the remaining use actions. The static methods all
 * work on the single INSTANCE. tick runs once per frame: it computes a clamped frame delta, resets
 * state when the world object changes and clears the model jobs. While renderItemVanilla runs
 * method_3233, forceModelSwap and pendingJob are set, so remapModel and addQuads act only then.
 * findQuadResult later finds the recorded quad lists by identity and runs applyAnimation once per
 * job.
 */
package app.hud;

import BelriVik.Mixins.Hooks.HeldItemRendererAccessor;

import java.lang.ref.WeakReference;
import java.util.AbstractList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11659;
import net.minecraft.class_1268;
import net.minecraft.class_1306;
import net.minecraft.class_1309;
import net.minecraft.class_1764;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1839;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2680;
import net.minecraft.class_2738;
import net.minecraft.class_2741;
import net.minecraft.class_2756;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3481;
import net.minecraft.class_3489;
import net.minecraft.class_3749;
import net.minecraft.class_4587;
import net.minecraft.class_638;
import net.minecraft.class_742;
import net.minecraft.class_759;
import net.minecraft.class_765;
import net.minecraft.class_777;
import net.minecraft.class_7833;
import net.minecraft.class_811;
import net.minecraft.class_9334;

@Environment(EnvType.CLIENT)
public final class HeldItemRenderer {
   /**
    * The item each hand drew last time, compared at the start of renderHand to set the changed
    * flags; reset puts both back to field_8162.
    */
   private class_1792 lastOffItem;
   private class_1792 lastMainItem;
   private boolean offHandItemChanged;
   private boolean mainHandItemChanged;
   /**
    * Set by tick and passed to handPose.setPlayer on every hand render.
    */
   private boolean isAnimating;
   private final ItemTransforms mainTransforms;
   private final ItemTransforms offTransforms;
   private final ParticleSystem overlay;
   private final PlayerSnapshot handPose;
   /**
    * Zero means there is no previous frame, so the next tick computes an elapsed time of 0 rather
    * than a huge gap.
    */
   private long lastFrameNanos;
   private static final HeldItemRenderer INSTANCE = new HeldItemRenderer();
   private final SwingAnimator swing = new SwingAnimator();
   private final HeldItemAnimator renderQueue = new HeldItemAnimator();
   private boolean handsVisible;
   /**
    * True only inside renderItemVanilla's try block, and only when fluidDisplay is on; remapModel
    * swaps model ids only while it holds.
    */
   private static boolean forceModelSwap;
   /**
    * baseParams is filled once per hand; scratchParams receives a fresh copy before each animator
    * call, so changes made by one call never leak into the next.
    */
   private final HandState baseParams;
   private final HandState scratchParams;
   /**
    * A fixed pool of four jobs. jobCount counts those handed out since the last resetJobs; once
    * all four are used, further renders in the same frame get no job.
    */
   private final ModelJob[] jobs;
   private int jobCount;
   private ModelJob pendingJob;
   /**
    * One-entry cache keyed by object identity and shared by both hands, so alternating between two
    * different stacks recomputes the name test each time.
    */
   private class_1799 lastTorchStack;
   private boolean lastTorchResult;
   /**
    * Index 0 holds the main hand and index 1 the off hand; the source array holds the stack passed
    * in and the modified array holds the method_7972 result returned in its place.
    */
   private final class_1799[] lastSourceStacks;
   private final class_1799[] lastModifiedStacks;
   // vanilla item model id -> 3D hand model id
   private static final Map<class_2960, class_2960> modelRemap = new HashMap<>();
   /**
    * One reused list; each wrapQuad call overwrites its quad, so an earlier returned view changes
    * with it.
    */
   private final SingleQuad singleQuad;
   private WeakReference<class_638> lastWorld;
   /**
    * True only while renderHandItem is running; isDrawingBow and isActive read it.
    */
   private static boolean active;

   private HeldItemRenderer() {
      this.lastMainItem = class_1802.field_8162;
      this.lastOffItem = class_1802.field_8162;
      this.overlay = new ParticleSystem();
      this.handPose = new PlayerSnapshot(this.swing);
      this.mainTransforms = new ItemTransforms();
      this.offTransforms = new ItemTransforms();
      this.baseParams = new HandState();
      this.scratchParams = new HandState();
      this.jobs = new ModelJob[]{new ModelJob(), new ModelJob(), new ModelJob(), new ModelJob()};
      this.lastSourceStacks = new class_1799[]{class_1799.field_8037, class_1799.field_8037};
      this.lastModifiedStacks = new class_1799[]{class_1799.field_8037, class_1799.field_8037};
      this.singleQuad = new SingleQuad();
      this.lastWorld = new WeakReference<>(null);
      this.lastTorchStack = class_1799.field_8037;
      this.handsVisible = true;
   }

   /**
    * side is 1 for the right arm and -1 for the left, so the first offset is 0.5 or -0.5. progress
    * goes only into the scratch copy, which leaves baseParams.prevEquipProgress at the hand's
    * swing value.
    */
   private void applyBaseTransform(class_4587 matrices, int side, float progress) {
      matrices.method_22904(0.5 * side, -0.15, -0.85);
      matrices.method_49278(class_7833.field_40714.rotationDegrees(15.0F), 0.5F, 0.5F, 0.5F);
      matrices.method_22905(0.9F, 0.9F, 0.9F);
      this.scratchParams.copyFrom(this.baseParams);
      this.scratchParams.prevEquipProgress = progress;
      this.renderQueue.applyTransform(this.scratchParams);
   }

   /**
    * The stored copy is kept across frames while the same object is passed and method_7973 finds
    * it equal to the copy. A new copy is made when a different object arrives or when that
    * comparison fails.
    */
   private class_1799 cachedStack(class_1799 stack, boolean mainHand) {
      int index = mainHand ? 0 : 1;
      if (this.lastSourceStacks[index] != stack || !class_1799.method_7973(this.lastModifiedStacks[index], stack)) {
         this.lastSourceStacks[index] = stack;
         this.lastModifiedStacks[index] = stack.method_7972();
      }

      return this.lastModifiedStacks[index];
   }

   private boolean isTorchItem(class_1799 stack) {
      if (stack != this.lastTorchStack) {
         this.lastTorchStack = stack;
         // The test is a substring match on the lowercased method_7964 text using Locale.ROOT, so
         // any name containing "torch" counts.
         this.lastTorchResult = stack.method_7964().toString().toLowerCase(Locale.ROOT).contains("torch");
      }

      return this.lastTorchResult;
   }

   /**
    * An empty stack draws nothing. A job is reserved only when fluidDisplay is on, the use action
    * is neither field_8949 nor field_63380, and a pool slot is free. Its params are a copy of
    * baseParams taken at this point.
    */
   private void renderItemVanilla(class_759 itemRenderer, class_742 player, class_1799 stack, boolean rightArm, class_4587 matrices, class_11659 queue, int light) {
      if (!stack.method_7960()) {
         boolean fluidDisplay = this.renderQueue.fluidDisplay;
         class_1839 action = stack.method_7976();
         if (fluidDisplay && action != class_1839.field_8949 && action != class_1839.field_63380 && this.jobCount < this.jobs.length) {
            ModelJob job;
            (job = this.jobs[this.jobCount++]).clear();
            job.params.copyFrom(this.baseParams);
            this.pendingJob = job;
         }

         forceModelSwap = fluidDisplay;

         try {
            itemRenderer.method_3233(player, stack, rightArm ? class_811.field_4320 : class_811.field_4323, matrices, queue, light);
         } finally {
            forceModelSwap = false;
            this.pendingJob = null;
         }

      }
   }

   private void renderHand(class_759 itemRenderer, class_742 player, float tickDelta, class_1268 hand, class_1799 stack, float equipProgress, class_4587 matrices, class_11659 queue, int light) {
      HeldItemRendererAccessor accessor = (HeldItemRendererAccessor)itemRenderer;
      boolean mainHand = hand == class_1268.field_5808;
      // This hand's stack is drawn as empty while the player is using the other hand and the other
      // hand's stack counts under usesBothHands. The main hand checks method_6079 and the off hand
      // checks method_6047.
      if (mainHand && player.method_6115() && player.method_6058() != hand && usesBothHands(player.method_6079())) {
         stack = class_1799.field_8037;
      }

      if (!mainHand && player.method_6115() && player.method_6058() != hand && usesBothHands(player.method_6047())) {
         stack = class_1799.field_8037;
      }

      // The changed flag compares against the item recorded at the end of the previous call for
      // this hand.
      if (mainHand) {
         this.mainHandItemChanged = stack.method_7909() != this.lastMainItem;
      } else {
         this.offHandItemChanged = stack.method_7909() != this.lastOffItem;
      }

      // This outer level is closed at the second-to-last method_22909. The level opened at the
      // next method_22903 is closed after the arm is drawn, and the one opened after that is
      // closed just before it.
      matrices.method_22903();
      float swingProgress = this.swing.getInterpolatedMainProgress(tickDelta);
      float offProgress = this.swing.getInterpolatedOffProgress(tickDelta);
      float handProgress = mainHand ? swingProgress : offProgress;
      // The main hand uses method_6068 and the off hand uses its method_5928 result. For example,
      // a main hand on field_6183 gives side 1, and the off hand then gets side -1.
      class_1306 arm = mainHand ? player.method_6068() : player.method_6068().method_5928();
      boolean rightArm = arm == class_1306.field_6183;
      int side = rightArm ? 1 : -1;
      ItemTransforms transforms = (mainHand ? this.mainTransforms : this.offTransforms).forStack(stack);
      this.handPose.setPlayer(player, this.isAnimating);
      HandState params;
      (params = this.baseParams).matrices = matrices;
      params.equipped = rightArm;
      params.prevEquipProgress = handProgress;
      params.itemTransform = transforms;
      params.armPose = this.handPose;
      params.activeHand = hand;
      params.mainHand = mainHand;
      params.equipProgress = equipProgress;
      params.swingProgress = swingProgress;
      params.handHeight = offProgress;
      params.swinging = this.mainHandItemChanged;
      params.offHand = this.offHandItemChanged;
      params.blocking = this.swing.isMainSwingFlip();
      params.attacking = this.swing.isAttackPending();
      params.sneaking = this.swing.isOffSwingFlip();
      params.swingState = this.overlay;
      // animateHeldItem and renderFishModel each get their own fresh copy of params, so both start
      // from the same values.
      this.scratchParams.copyFrom(params);
      this.renderQueue.animateHeldItem(this.scratchParams);
      if (!stack.method_7960()) {
         matrices.method_22904(0.0, -0.35, 0.2);
      }

      matrices.method_22903();
      this.scratchParams.copyFrom(params);
      this.renderQueue.renderFishModel(this.scratchParams);
      if (!stack.method_7960()) {
         matrices.method_22904(1.5 * side, -0.3, -0.6);
         matrices.method_49278(class_7833.field_40714.rotationDegrees(15.0F), 0.5F * (float)side, 0.5F, 0.5F);
         matrices.method_49278(class_7833.field_40716.rotationDegrees((float)(35 * side)), 0.5F * (float)side, 0.5F, 0.5F);
         matrices.method_49278(class_7833.field_40718.rotationDegrees((float)(-65 * side)), 0.5F * (float)side, 0.5F, 0.5F);
         matrices.method_22905(0.9F, 0.9F, 0.9F);
      }

      class_2248 block = class_2248.method_9503(stack.method_7909());
      // The arm's light is made by method_62228 from the incoming light and the method_26213 value
      // of the block's default state.
      int armLight = class_765.method_62228(light, block.method_9564().method_26213());
      // The arm is drawn only when method_5767 is false; the item is drawn either way.
      if (!player.method_5767()) {
         accessor.belrivik$renderArmHoldingItem(matrices, queue, armLight, 0.0F, 0.0F, arm);
      }

      matrices.method_22909();
      matrices.method_22903();
      class_1839 action = stack.method_7976();
      // Block items are drawn as a block state only when hands are visible and shouldRenderModel
      // accepts the stack. Otherwise the use action decides between the map/vanilla path and the
      // cached-stack path.
      if (this.handsVisible && shouldRenderModel(stack, block)) {
         this.applyBaseTransform(matrices, side, 0.0F);
         class_2680 state = block.method_9564();
         matrices.method_22904(0.22 * side, 0.25, 0.2);
         // field_8865 items and blocks tagged field_15493 are drawn with field_12555 set to
         // field_12475.
         if (stack.method_31574(class_1802.field_8865) || state.method_26164(class_3481.field_15493)) {
            state = (class_2680)state.method_11657(class_2741.field_12555, class_2738.field_12475);
         }

         // Torches, class_3749 blocks and blocks tagged field_40105 get a smaller side offset and
         // a 1.75 scale. All other blocks are shifted by -0.25 * side instead.
         if (!this.isTorchItem(stack) && !(block instanceof class_3749) && !state.method_26164(class_3481.field_40105)) {
            matrices.method_22904(-0.25 * side, -0.05, 0.0);
         } else {
            matrices.method_22904(-0.05 * side, 0.0, 0.0);
            matrices.method_22905(1.75F, 1.75F, 1.75F);
         }

         if (!rightArm) {
            matrices.method_46416(-0.3F, 0.0F, 0.0F);
         }

         matrices.method_22905(0.3F, 0.3F, 0.3F);
         matrices.method_22904(-0.9 * side, -0.45, -0.7);
         // field_16315 draws the player's hand model in place of a block state.
         if (stack.method_31574(class_1802.field_16315)) {
            HandItemRenderer.renderPlayerHand(matrices, queue, light, player);
         } else {
            // two-block-tall blocks also render their upper half
            if (state.method_28498(class_2741.field_12533)) {
               // The upper half is drawn one unit higher inside its own level, so the lower half
               // that follows keeps the original position.
               matrices.method_22903();
               matrices.method_46416(0.0F, 1.0F, 0.0F);
               HandItemRenderer.renderBlockState((class_2680)state.method_11657(class_2741.field_12533, class_2756.field_12609), matrices, queue, light, player);
               matrices.method_22909();
            }

            HandItemRenderer.renderBlockState(state, matrices, queue, light, player);
         }

         matrices.method_22903();
         // On the left arm the particles are shifted by 1.0 on x; this change stays inside its own
         // level.
         if (!rightArm) {
            matrices.method_46416(1.0F, 0.0F, 0.0F);
         }

         this.overlay.renderParticles(ParticleSystem.Space.ITEM, hand, matrices, queue, light, player);
         matrices.method_22909();
      } else if (action != class_1839.field_8949 && action != class_1839.field_42717 && action != class_1839.field_63380) {
         this.applyBaseTransform(matrices, side, handProgress);
         if (stack.method_57826(class_9334.field_49646)) {
            matrices.method_22903();
            matrices.method_22904(-0.05 * side, 0.2, 0.1);
            matrices.method_22907(class_7833.field_40716.rotationDegrees(-12.0F * (float)side));
            accessor.belrivik$renderFirstPersonMap(matrices, queue, light, stack);
            matrices.method_22909();
         } else {
            this.renderItemVanilla(itemRenderer, player, stack, rightArm, matrices, queue, light);
         }

         matrices.method_22903();
         this.overlay.renderParticles(ParticleSystem.Space.ITEM, hand, matrices, queue, light, player);
         matrices.method_22909();
      } else {
         // The three excluded actions are drawn with the per-hand cached copy and without
         // item-space particles.
         this.applyBaseTransform(matrices, side, handProgress);
         this.renderItemVanilla(itemRenderer, player, this.cachedStack(stack, mainHand), rightArm, matrices, queue, light);
      }

      matrices.method_22909();
      matrices.method_22909();
      // The item is recorded after drawing, so the next call's changed flag compares against this
      // frame.
      if (mainHand) {
         this.lastMainItem = stack.method_7909();
      } else {
         this.lastOffItem = stack.method_7909();
      }

      // Screen-space particles are drawn after both item levels are closed, so none of the item
      // offsets apply to them.
      matrices.method_22903();
      this.overlay.renderParticles(ParticleSystem.Space.SCREEN, hand, matrices, queue, light, player);
      matrices.method_22909();
   }

   private static boolean shouldRenderModel(class_1799 stack, class_2248 block) {
      // Every condition must hold. For example, a stack whose block is field_10124 fails at the
      // first check, and a stack whose use action is field_8950 fails regardless of its block.
      return block != class_2246.field_10124 && !block.method_9564().method_26164(class_3481.field_28040) && !block.method_9564().method_26164(class_3481.field_20341) && stack.method_7976() != class_1839.field_8950 && !stack.method_31574(class_1802.field_8725) && !stack.method_31573(class_3489.field_15556) && !stack.method_31573(class_3489.field_48298) && ItemTransforms.supportsStack(stack);
   }

   public static class_2960 remapModel(class_1799 stack, class_2960 modelId) {
      // A stack carrying the field_49637 component is never remapped. Ids that are not in
      // modelRemap are returned unchanged.
      if (forceModelSwap && modelId != null && !stack.method_57826(class_9334.field_49637)) {
         class_2960 remapped = modelRemap.get(modelId);
         return remapped == null ? modelId : remapped;
      } else {
         return modelId;
      }
   }

   public static void tick(boolean animating) {
      HeldItemRenderer renderer = INSTANCE;
      class_310 client = class_310.method_1551();
      // World change is detected by identity against the weak reference. reset runs before the new
      // world is stored.
      if (client.field_1687 != renderer.lastWorld.get()) {
         reset();
         renderer.lastWorld = new WeakReference<>(client.field_1687);
      }

      long now = System.nanoTime();
      // Elapsed time is in seconds. For example, a gap of 200 ms gives 0.2, which the clamp below
      // cuts to 0.05; when method_1493 is true the delta is 0.
      float elapsed = renderer.lastFrameNanos == 0L ? 0.0F : (float)(now - renderer.lastFrameNanos) / 1.0E9F;
      renderer.lastFrameNanos = now;
      float delta = client.method_1493() ? 0.0F : (float)Math.min(0.05D, (double)elapsed);
      renderer.baseParams.frameDelta = delta;
      renderer.overlay.partialTicks = delta;
      renderer.isAnimating = animating;
      // Jobs from the previous frame are dropped here, so findQuadResult only ever matches lists
      // recorded in the current frame.
      resetJobs();
   }

   public static boolean isDrawingBow(class_1799 stack, class_1309 entity) {
      // True only during renderHandItem, for the client's field_1724 entity, when its method_6030
      // result is this exact stack object and the item is field_8102.
      return active && entity != null && entity == class_310.method_1551().field_1724 && entity.method_6030() == stack && stack.method_31574(class_1802.field_8102);
   }

   public static void renderHandItem(class_759 itemRenderer, class_742 player, float tickDelta, class_1268 hand, class_1799 stack, float equipProgress, class_4587 matrices, class_11659 queue, int light) {
      // Nothing is drawn when method_31550 is true. The finally block clears all three static
      // hooks even if rendering throws.
      if (!player.method_31550()) {
         active = true;

         try {
            INSTANCE.renderHand(itemRenderer, player, tickDelta, hand, stack, equipProgress, matrices, queue, light);
         } finally {
            active = false;
            forceModelSwap = false;
            INSTANCE.pendingJob = null;
         }
      }

   }

   public static boolean isActive() {
      return active;
   }

   public static void reset() {
      HeldItemRenderer renderer = INSTANCE;
      renderer.renderQueue.copy();
      renderer.overlay.clear();
      renderer.lastMainItem = class_1802.field_8162;
      renderer.lastOffItem = class_1802.field_8162;
      renderer.mainHandItemChanged = false;
      renderer.offHandItemChanged = false;
      // With lastFrameNanos back at zero, the next tick reports an elapsed time of 0.
      renderer.lastFrameNanos = 0L;
   }

   private static boolean usesBothHands(class_1799 stack) {
      class_1839 action = stack.method_7976();
      // && binds tighter than ||, so field_8953 always counts, while field_8947 counts only when
      // class_1764.method_7781 returns false for the stack.
      return action == class_1839.field_8953 || action == class_1839.field_8947 && !class_1764.method_7781(stack);
   }

   /**
    * Stores the given values on the animator and particle system for later frames; the emitting
    * argument sets overlay.soundEnabled.
    */
   public static void setHandState(double offsetX, double offsetY, double offsetZ, boolean handsVisible, boolean fluidDisplay, boolean particlesEnabled, boolean emitting) {
      HeldItemRenderer renderer = INSTANCE;
      renderer.renderQueue.offsetX = offsetX;
      renderer.renderQueue.offsetY = offsetY;
      renderer.renderQueue.offsetZ = offsetZ;
      renderer.renderQueue.fluidDisplay = fluidDisplay;
      renderer.handsVisible = handsVisible;
      renderer.overlay.particlesEnabled = particlesEnabled;
      renderer.overlay.soundEnabled = emitting;
   }

   public static void addQuads(List<class_777> quads) {
      ModelJob job;
      // Lists arrive only while a job is pending; once a job holds four lists, any further lists
      // are dropped.
      if ((job = INSTANCE.pendingJob) != null) {
         job.addQuadList(quads);
      }

   }

   public static QuadResult findQuadResult(List<class_777> quads) {
      HeldItemRenderer renderer = INSTANCE;

      // Jobs are scanned in order and compared by identity, so the first job that recorded this
      // exact list object wins.
      for(int i = 0; i < renderer.jobCount; ++i) {
         ModelJob job;
         if ((job = renderer.jobs[i]).matches(quads)) {
            // applyAnimation runs only once per job per frame; later lookups of the same list
            // reuse the filled result. An empty result, like no match at all, yields null.
            if (!job.submitted) {
               job.submitted = true;
               renderer.renderQueue.applyAnimation(job.params, job.result);
            }

            return job.result.isEmpty() ? null : job.result;
         }
      }

      return null;
   }

   public static List<class_777> wrapQuad(class_777 quad) {
      HeldItemRenderer renderer;
      (renderer = INSTANCE).singleQuad.quad = quad;
      return renderer.singleQuad;
   }

   public static void resetJobs() {
      HeldItemRenderer renderer = INSTANCE;

      // Only slots handed out since the last reset are cleared; the others are already clear.
      for(int i = 0; i < renderer.jobCount; ++i) {
         renderer.jobs[i].clear();
      }

      renderer.jobCount = 0;
      renderer.pendingJob = null;
   }

   public static SwingAnimator getSwing() {
      return INSTANCE.swing;
   }

   public static boolean isRenderingItem() {
      return INSTANCE.renderQueue.isActive;
   }

   public static float getHitIntensity() {
      return INSTANCE.renderQueue.hitIntensity;
   }

   static {
      // Each name becomes a default-namespace id from method_60656, mapped to an id in the
      // "belrivik" namespace built by method_60655.
      String[] names = new String[]{"bucket", "water_bucket", "lava_bucket", "milk_bucket", "powder_snow_bucket", "axolotl_bucket", "cod_bucket", "salmon_bucket", "tadpole_bucket", "pufferfish_bucket", "tropical_fish_bucket", "end_crystal", "leaf_litter", "pink_petals", "wildflowers", "acacia_boat", "birch_boat", "cherry_boat", "dark_oak_boat", "jungle_boat", "mangrove_boat", "oak_boat", "pale_oak_boat", "spruce_boat", "bamboo_raft", "acacia_chest_boat", "birch_chest_boat", "cherry_chest_boat", "dark_oak_chest_boat", "jungle_chest_boat", "mangrove_chest_boat", "oak_chest_boat", "pale_oak_chest_boat", "spruce_chest_boat", "bamboo_chest_raft"};

      for (String name : names) {
         // "bucket" maps to belrivik:hands3d/bucket, and every other name follows the same
         // pattern.
         modelRemap.put(class_2960.method_60656(name), class_2960.method_60655("belrivik", "hands3d/" + name));
      }
   }

   // read-only list view holding exactly one quad
   private static final class SingleQuad extends AbstractList<class_777> {
      public class_777 quad;

      @Override
      public final class_777 get(int index) {
         // Any index other than 0 throws, which matches size always returning 1.
         if (index != 0) {
            throw new IndexOutOfBoundsException(index);
         } else {
            return this.quad;
         }
      }

      @Override
      public final int size() {
         return 1;
      }
   }

   /**
    * Links the params captured when a render started to the quad lists recorded during it and to
    * the animated result filled on the first match.
    */
   private static final class ModelJob {
      public final HandState params;
      public final QuadResult result;
      public final List<class_777>[] quadLists;
      public int listCount;
      public boolean submitted;

      private ModelJob() {
         this.params = new HandState();
         this.result = new QuadResult();
         this.quadLists = new List[4];
      }

      public final void addQuadList(List<class_777> quads) {
         if (this.listCount < this.quadLists.length) {
            this.quadLists[this.listCount++] = quads;
         }

      }

      public final void clear() {
         // Only the slots in use are set to null. itemTransform is dropped so a cleared job holds
         // no transforms from a past frame.
         for(int i = 0; i < this.listCount; ++i) {
            this.quadLists[i] = null;
         }

         this.listCount = 0;
         this.submitted = false;
         this.result.clear();
         this.params.itemTransform = null;
      }

      public final boolean matches(List<class_777> quads) {
         for(int i = 0; i < this.listCount; ++i) {
            // Compared by reference, not equals, so an equal but separate list never matches.
            if (this.quadLists[i] == quads) {
               return true;
            }
         }

         return false;
      }
   }
}
