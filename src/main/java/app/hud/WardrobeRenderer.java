/*
 * Queues groups of posed render states for GUI screens and draws them through two registered
 * special-element renderers. submit snapshots the shot list, captures the current scissor and
 * enqueues a Model or a Cards element over the given rectangle. The element's class picks which
 * Renderer from registerRenderers draws it. That Renderer places every Shot relative to the
 * element's middle, optionally scissors it, and hands its state to the entity renderer.
 */
package app.hud;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.SpecialGuiElementRegistry;
import net.minecraft.class_10055;
import net.minecraft.class_11239;
import net.minecraft.class_11256;
import net.minecraft.class_11684;
import net.minecraft.class_12075;
import net.minecraft.class_308;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_8030;
import net.minecraft.class_898;

import org.joml.Quaternionf;

@Environment(EnvType.CLIENT)
public final class WardrobeRenderer {
    public static void registerRenderers() {
        SpecialGuiElementRegistry.register(context -> new Renderer<>(Cards.class, "belrivik_wardrobe_cards", context.vertexConsumers(), context.client().method_1561()));
        SpecialGuiElementRegistry.register(context -> new Renderer<>(Model.class, "belrivik_wardrobe_model", context.vertexConsumers(), context.client().method_1561()));
    }

    public static void submit(class_332 guiGraphics, List<Shot> shots, int x1, int y1, int x2, int y2, boolean model) {
        // An empty list or a rectangle with no width or height submits nothing.
        if (shots.isEmpty() || x2 <= x1 || y2 <= y1) return;
        // Changes the caller makes to the list after submit do not reach the queued element;
        // List.copyOf also rejects null entries with NullPointerException.
        List<Shot> copy = List.copyOf(shots);
        var scissor = guiGraphics.field_44659.method_70863();
        guiGraphics.field_59826.method_70922(model ? new Model(copy, x1, y1, x2, y2, scissor) : new Cards(copy, x1, y1, x2, y2, scissor));
    }

    private WardrobeRenderer() {}

    /**
     * centerX and centerY are GUI units from the element's top-left corner. size scales uniformly,
     * and shiftX and lift are applied after that scale. The clip rectangle uses element-relative
     * GUI units, and a clip with no positive width or height draws the shot without its own
     * scissor.
     */
    public record Shot(class_10055 state, float centerX, float centerY, float size, float shiftX, float lift, Quaternionf rotation, Quaternionf cameraAngle, float clipX1, float clipY1, float clipX2, float clipY2) {
    }

    /**
     * Lets the one generic Renderer read shots from either record type.
     */
    public interface Shots {
        List<Shot> shotList();
    }

    public record Cards(List<Shot> shots, int x1, int y1, int x2, int y2, class_8030 scissorArea, class_8030 bounds) implements class_11256, Shots {
        /**
         * Bounds come from class_11256.method_71535 over the rectangle and captured scissor; the
         * comp_ accessors expose x1..y2, that scissor and these bounds, and comp_4133 is fixed at
         * 1.0F.
         */
        public Cards(List<Shot> shots, int x1, int y1, int x2, int y2, class_8030 scissorArea) {
            this(shots, x1, y1, x2, y2, scissorArea, class_11256.method_71535(x1, y1, x2, y2, scissorArea));
        }

        @Override
        public int comp_4122() {
            return this.x1;
        }

        @Override
        public int comp_4123() {
            return this.y1;
        }

        @Override
        public int comp_4124() {
            return this.x2;
        }

        @Override
        public int comp_4125() {
            return this.y2;
        }

        public class_8030 comp_4128() {
            return this.scissorArea;
        }

        public class_8030 comp_4274() {
            return this.bounds;
        }

        public float comp_4133() {
            return 1.0F;
        }

        @Override
        public List<Shot> shotList() {
            return this.shots;
        }
    }

    /**
     * Same layout as Cards; only the type differs, which routes it to the renderer registered for
     * Model.
     */
    public record Model(List<Shot> shots, int x1, int y1, int x2, int y2, class_8030 scissorArea, class_8030 bounds) implements class_11256, Shots {
        public Model(List<Shot> shots, int x1, int y1, int x2, int y2, class_8030 scissorArea) {
            this(shots, x1, y1, x2, y2, scissorArea, class_11256.method_71535(x1, y1, x2, y2, scissorArea));
        }

        @Override
        public int comp_4122() {
            return this.x1;
        }

        @Override
        public int comp_4123() {
            return this.y1;
        }

        @Override
        public int comp_4124() {
            return this.x2;
        }

        @Override
        public int comp_4125() {
            return this.y2;
        }

        public class_8030 comp_4128() {
            return this.scissorArea;
        }

        public class_8030 comp_4274() {
            return this.bounds;
        }

        public float comp_4133() {
            return 1.0F;
        }

        @Override
        public List<Shot> shotList() {
            return this.shots;
        }
    }

    private static final class Renderer<T extends class_11256 & Shots> extends class_11239<T> {
        private final Class<T> rendererType;
        private final String name;
        private final class_12075 renderState = new class_12075();
        private final class_898 entityRenderer;
        private final Quaternionf tempRotation = new Quaternionf();

        public Renderer(Class<T> rendererType, String name, class_4597.class_4598 bufferSource, class_898 entityRenderer) {
            super(bufferSource);
            this.rendererType = rendererType;
            this.name = name;
            this.entityRenderer = entityRenderer;
        }

        @Override
        public Class<T> method_70903() {
            return this.rendererType;
        }

        @Override
        protected String method_70906() {
            return this.name;
        }

        @Override
        protected float method_70907(int width, int height) {
            return width / 2.0F;
        }

        @Override
        protected void method_70905(T element, class_4587 poseStack) {
            class_310 client = class_310.method_1551();
            client.field_1773.method_71114().method_71034(class_308.class_11274.field_60028);
            class_11684 bufferHolder = client.field_1773.method_72911();

            int guiScale = client.method_22683().method_4495();
            // Element height in framebuffer pixels, used both to clamp each shot's clip bottom and
            // to flip the scissor to a bottom-origin y.
            int scissorBaseHeight = (element.comp_4125() - element.comp_4123()) * guiScale;

            // Subtracting half the size turns top-left-based centres into offsets from the
            // element's middle: in a 200-wide element, centerX 50 translates by -50.
            float halfWidth = (element.comp_4124() - element.comp_4122()) / 2.0F;
            float halfHeight = (element.comp_4125() - element.comp_4123()) / 2.0F;

            for (Shot shot : ((Shots) element).shotList()) {
                boolean scissored = shot.clipX2() > shot.clipX1() && shot.clipY2() > shot.clipY1();
                if (scissored) {
                    // At GUI scale 2 in a 100-unit-tall element (base 200), clip y 10..60 becomes
                    // top 20 and bottom 120, giving height 100 and y 200 - 120 = 80; a bottom past
                    // the element clamps to 200.
                    int scissorX = Math.max(0, Math.round(shot.clipX1() * guiScale));
                    int scissorTop = Math.max(0, Math.round(shot.clipY1() * guiScale));
                    int scissorBottom = Math.min(scissorBaseHeight, Math.round(shot.clipY2() * guiScale));
                    int scissorWidth = Math.max(0, Math.round((shot.clipX2() - shot.clipX1()) * guiScale));
                    int scissorHeight = Math.max(0, scissorBottom - scissorTop);
                    // Scissor y is measured from the bottom edge of the render target.
                    RenderSystem.enableScissorForRenderTypeDraws(scissorX, Math.max(0, scissorBaseHeight - scissorBottom), scissorWidth, scissorHeight);
                }

                // Translate, then scale by size, then shift and lift before rotating, so lift 0.5
                // with size 30 moves 15 GUI units; the pop afterwards keeps shots from inheriting
                // each other's transform.
                poseStack.method_22903();
                poseStack.method_46416(shot.centerX() - halfWidth, shot.centerY() - halfHeight, 0.0F);
                poseStack.method_22905(shot.size(), shot.size(), shot.size());
                poseStack.method_46416(shot.shiftX(), shot.lift(), 0.0F);
                poseStack.method_22907(shot.rotation());
                // conjugate(tempRotation) writes the inverse into the reused quaternion, leaving
                // the shot's cameraAngle unchanged, and the half-turn about Y is applied to that
                // copy.
                this.renderState.field_63081 = shot.cameraAngle().conjugate(this.tempRotation).rotateY((float) Math.PI);
                this.entityRenderer.method_72976(shot.state(), this.renderState, 0.0, 0.0, 0.0, poseStack, bufferHolder.method_73003());
                // Runs after every shot and before its scissor is disabled, so it happens while
                // that shot's window is set.
                bufferHolder.method_73002();
                poseStack.method_22909();

                if (scissored) {
                    // For scissored shots field_59933.method_22993 also runs before the scissor is
                    // turned off, inside the same window.
                    field_59933.method_22993();
                    RenderSystem.disableScissorForRenderTypeDraws();
                }
            }
        }
    }
}
