/*
 * Draws each entry of a player's cosmetic set on the player model as an extra render layer.
 * method_4199 filters by entity state, preview data and distance. For each remaining entry it
 * positions the matrix stack at the entry's anchor with applyPartTransform, builds geometry into a
 * pooled MatrixStack and queues each non-empty geometry layer. When the outline module reports a
 * glow mode, solid layers are queued a second time with a glow render type.
 */
package app.hud;

import java.awt.Color;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10055;
import net.minecraft.class_11659;
import net.minecraft.class_1921;
import net.minecraft.class_3883;
import net.minecraft.class_3887;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_591;
import net.minecraft.class_630;
import net.minecraft.class_922;

import org.joml.Quaternionf;

@Environment(EnvType.CLIENT)
public final class PlayerItemsLayer extends class_3887<class_10055, class_591> {
   private final Quaternionf rotation = new Quaternionf();
   private static BodyGlowModule outlineModule;

   public PlayerItemsLayer(class_3883<class_10055, class_591> wrapper) {
      super(wrapper);
   }

   /**
    * Takes a squared distance and returns 1.0 under 12, 0.35 beyond 40, and a linear blend in
    * between: distance2 676 gives d 26, t 0.5 and 1 - 0.5 * 0.65 = 0.675.
    */
   public static float getDistanceScale(double distance2) {
      double d = Math.sqrt(distance2);
      if (d < 12.0) {
         return 1.0F;
      } else if (d > 40.0) {
         return 0.35F;
      } else {
         double t = (d - 12.0) / 28.0;
         return (float)(1.0 - t * 0.65);
      }
   }

   private static void renderLayer(GeometryBatch geometry, class_4587.class_4665 pose, class_4588 buffer, int light, int overlay, boolean shaderPackInUse) {
      MeshRenderer.renderMesh(geometry, pose, buffer, light, overlay, RenderSuppressor.isActive(), !shaderPackInUse);
   }

   @Override
   public final void method_4199(class_4587 matrices, class_11659 queue, int light, class_10055 state, float limbAngle, float limbDistance) {
      CosmeticSet set = CosmeticAnimations.getCosmeticSet(state);
      if (set != null && !set.isEmpty()) {
         boolean preview = CosmeticAnimations.hasPreviewData(state);
         // Entities with field_53333 or field_53461 set draw nothing unless they carry preview
         // data.
         if ((state.field_53333 || state.field_53461) && !preview) {
            return;
         }

         if (!CosmeticAtlas.loadAtlas()) {
            return;
         }

         WardrobeModule wardrobe = WardrobeModule.getInstance();
         boolean interactive = RenderSuppressor.isActive();
         double range = wardrobe == null ? 64.0 : wardrobe.getRenderDistance();
         // field_53332 is compared with the squared range, the same quantity getDistanceScale
         // takes; the default range 64 culls beyond 4096.
         if (interactive && !preview && state.field_53332 > range * range) {
            return;
         }

         boolean shaderPackInUse = ModCompat.isShaderPackInUse();
         AuraState local = CosmeticAnimations.updatePose(state, preview);
         float distanceScale = !preview && interactive ? getDistanceScale(state.field_53332) : 1.0F;
         ColorTheme theme = Client.instance.getThemeManager().getActiveTheme();
         Color accent = theme == null ? null : theme.getAccentColor();
         // Used as each entry's default tint through getTintColor when there is no active theme or
         // accent color.
         int fallbackColor = accent == null ? 0x00AEFF : accent.getRGB();
         float wardrobeSize = wardrobe == null ? 1.0F : wardrobe.getSizeScale();
         float wardrobeGlow = wardrobe == null ? 1.0F : wardrobe.getGlowPercent();
         int overlay = class_922.method_23622(state, 0.0F);
         int glowMode = 0;
         // Glow passes are considered only for interactive rendering without a shader pack;
         // otherwise glowMode stays 0 and no second pass is queued.
         if (interactive && !shaderPackInUse) {
            BodyGlowModule outline = getOutlineModule();
            glowMode = outline != null && outline.isEnabled() ? outline.getGlowMode(state) : 0;
         }

         class_591 model = this.method_17165();
         // local is one object shared by all entries, so every per-entry field below is reassigned
         // before each build.
         local.reversed = !state.field_53418.method_7960();
         local.looping = false;
         boolean hideWings = CosmeticAnimations.isWingsHidden(state);

         for(CosmeticEntry entry : set.getEntries()) {
            Cosmetic cosmetic = entry.getCosmetic();
            // Skips CAPE-slot entries when wings are hidden, and ROOT-anchored entries during
            // interactive rendering unless previewing.
            if ((!hideWings || cosmetic.capeType != CosmeticSlot.CAPE) && (!interactive || preview || cosmetic.getRenderer() != AnchorPoint.ROOT)) {
               local.tintColor = entry.getTintColor(fallbackColor);
               local.amplitude = 1.0F;
               local.size = entry.getScale() * wardrobeSize;
               local.glow = entry.getIntensity() * wardrobeGlow;
               local.quality = distanceScale;
               MatrixStack stack = CosmeticAnimations.acquirePooledFrame();
               stack.setQuality(distanceScale);
               matrices.method_22903();
               this.applyPartTransform(matrices, model, cosmetic.getRenderer());

               // A failing build pops the pose pushed above before skipping the entry, keeping
               // pushes and pops balanced.
               try {
                  cosmetic.build(stack, local);
               } catch (RuntimeException e) {
                  matrices.method_22909();
                  continue;
               }

               for(GeometryBatch layer : stack.getLayers()) {
                  if (!layer.isEmpty()) {
                     class_1921 layerType = CosmeticLayers.getLayer(layer.context, shaderPackInUse);
                     if (layerType != null) {
                        // The lambda captures this geometry layer with the light, overlay and
                        // shader flag; the queue supplies pose and buffer when it runs it.
                        queue.method_73483(matrices, layerType, (pose, buffer) -> renderLayer(layer, pose, buffer, light, overlay, shaderPackInUse));
                        if (glowMode != 0 && layer.context == RenderMode.SOLID) {
                           class_1921 glowLayer = BodyGlowPipelines.getGlowLayer(layerType, glowMode == 2);
                           if (glowLayer != null) {
                              // copyDepth runs before the glow pass is queued; glowMode 2 passes
                              // true to getGlowLayer.
                              BodyGlowPipelines.copyDepth();
                              queue.method_73483(matrices, glowLayer, (pose, buffer) -> renderLayer(layer, pose, buffer, light, overlay, shaderPackInUse));
                           }
                        }
                     }
                  }
               }

               matrices.method_22909();
            }
         }
      }
   }

   /**
    * HEAD and BODY apply the model part's own transform, HEAD_LEVEL translates to the head's pivot
    * divided by 16 and rotates about Y by field_3675 only, and ROOT starts from the layer's
    * origin; each then scales X and Y by -1. Any other anchor leaves the pose unchanged.
    */
   private void applyPartTransform(class_4587 matrices, class_591 model, AnchorPoint anchor) {
      switch(anchor) {
         case HEAD -> {
            model.field_3398.method_22703(matrices);
            matrices.method_22905(-1.0F, -1.0F, 1.0F);
         }
         case BODY -> {
            model.field_3391.method_22703(matrices);
            matrices.method_22905(-1.0F, -1.0F, 1.0F);
         }
         case HEAD_LEVEL -> {
            class_630 head = model.field_3398;
            matrices.method_46416(head.field_3657 / 16.0F, head.field_3656 / 16.0F, head.field_3655 / 16.0F);
            if (head.field_3675 != 0.0F) {
               // Reuses the rotation field instead of allocating a quaternion per call; rotationY
               // overwrites its previous value.
               matrices.method_22907(this.rotation.rotationY(head.field_3675));
            }

            matrices.method_22905(-1.0F, -1.0F, 1.0F);
         }
         case ROOT -> {
            matrices.method_22905(-1.0F, -1.0F, 1.0F);
            // Applied after the flip, so this offset moves along the flipped Y axis.
            matrices.method_46416(0.0F, -1.501F, 0.0F);
         }
         default -> {
         }
      }

   }

   /**
    * Caches the module lookup; while it yields null, the lookup is retried on every call.
    */
   private static BodyGlowModule getOutlineModule() {
      if (outlineModule == null && Client.instance != null && Client.instance.getModuleManager() != null) {
         outlineModule = Client.instance.getModuleManager().getModule(BodyGlowModule.class);
      }

      return outlineModule;
   }
}
