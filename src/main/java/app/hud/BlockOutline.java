/*
 * Draws the block at a given position as animated, shader-styled faces plus a line outline, as a
 * toggleable render module. The static renderOutline is the entry point: it looks up the
 * registered module instance, reads the block's shape, and moves the pose stack into
 * camera-relative coordinates. It then calls drawFaces before drawEdges with the same pose entry
 * and color. The style picks a BlockEffect, the theme toggle or color setting supplies the color,
 * thickness sets the line width, and speed scales the animation timer, whose time is carried in
 * vertex alpha.
 */
package app.hud;

import com.mojang.blaze3d.systems.RenderSystem;

import java.awt.Color;
import java.util.List;

import net.minecraft.class_1921;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;

import org.joml.Matrix4fStack;
import org.joml.Vector3f;

public final class BlockOutline extends Module implements KeyListener {
    /**
     * Cached module found through the module manager; filled lazily by getInstance and shared by
     * every static call.
     */
    private static BlockOutline instance;
    private final SelectorWidget styleSetting = new SelectorWidget() {
        @Override
        public final void setValue(String n) {
            // Any value not in effectNames, such as a stale stored string, is replaced by the
            // first name, so the stored style stays within the option list.
            super.setValue(BlockOutline.effectNames.contains(n) ? n : BlockOutline.effectNames.getFirst());
        }
    }.withDisplayName("Стиль")
       .setValueChained(effectNames.getFirst())
       .setOptions(effectNames.toArray(String[]::new));
    private final BooleanSetting useThemeColor = new BooleanSetting()
            .withDisplayName("Цвет темы")
            .withToggled(false);
    public final ColorSetting outlineColor = new ColorSetting() {
        @Override
        public final boolean isVisible() {
            // The fixed color is only offered while the theme color toggle is off, matching
            // getColor, which ignores it in that case.
            return !BlockOutline.this.useThemeColor.isToggled();
        }
    }.withDisplayName("Цвет обводки").withColor(new Color(0, 190, 255));
    private final FloatSetting thicknessSetting = new FloatSetting()
            .withDisplayName("Толщина")
            .withValue(2.25f).withMin(0.5f)
            .withMax(6.0f).withStep(0.25f);
    private final FloatSetting speedSetting = new FloatSetting()
            .withDisplayName("Скорость")
            .withValue(100.0f).withMin(0.0f)
            .withMax(400.0f).withStep(10.0f);
    /**
     * Accumulates animation time; drawFaces advances it once per call with the speed setting as
     * its rate.
     */
    private final FrameTimeAccumulator waveTimer = new FrameTimeAccumulator();
    /**
     * Order matters: the first entry is the default style and the fallback for unknown values, and
     * the whole list becomes the selector's options.
     */
    private static final List<String> effectNames = List.of(
            "Лава",
            "Матрица",
            "Электрические разряды",
            "Соты",
            "Водная рябь",
            "Кристальные грани",
            "Дамаск",
            "Печатная плата",
            "Топография",
            "Звёздная пыль",
            "Чернила"
    );

    public BlockOutline() {
        super(new ModuleInfo("BlockOutline", ModuleCategory.RENDER,
                "Одиннадцать материалов выбранного блока: цвет, скорость и обводка."));
        addSettings(styleSetting, useThemeColor, outlineColor, thicknessSetting, speedSetting);
    }

    /**
     * Returns null while the client or its module manager is not ready; a null lookup is not
     * cached, so the next call tries again.
     */
    private static BlockOutline getInstance() {
        if (Client.instance == null || Client.instance.getModuleManager() == null) {
            return null;
        }
        if (instance == null) {
            instance = Client.instance.getModuleManager().getModule(BlockOutline.class);
        }
        return instance;
    }

    public static void renderOutline(class_4587 matrices, class_2338 pos) {
        // Skips when there is no world or game renderer, and during a shadow pass reported by
        // ModCompat.
        if (client.field_1687 == null || client.field_1773 == null || ModCompat.isRenderingShadowPass()) {
            return;
        }
        BlockOutline active = getInstance();
        if (active == null || !active.isEnabled()) {
            return;
        }
        class_4184 camera = client.field_1773.method_19418();
        class_243 pos3 = camera.method_71156();

        class_265 shape = client.field_1687.method_8320(pos).method_26218(
                client.field_1687, pos
        );
        // An empty shape would yield no boxes or edges, so it is replaced by the shape
        // class_259.method_1077 returns.
        if (shape.method_1110()) {
            shape = class_259.method_1077();
        }

        Matrix4fStack modelViewStack = RenderSystem.getModelViewStack();
        // Both stacks are pushed here and popped in the finally block, so a failure while drawing
        // cannot leave either stack shifted for later rendering.
        modelViewStack.pushMatrix();
        matrices.method_22903();
        try {
            RenderSystem.getProjectionType().method_65046(modelViewStack, 1.0f);
            // Subtracting the camera position makes vertices camera-relative; e.g. block x 10 with
            // camera x 10.5 gives -0.5, so shape coordinates 0..1 land at -0.5..0.5.
            matrices.method_22904(
                    pos.method_10263() - pos3.field_1352,
                    pos.method_10264() - pos3.field_1351,
                    pos.method_10260() - pos3.field_1350
            );
            class_4587.class_4665 entry = matrices.method_23760();
            Color themed = active.getColor();
            // Faces are drawn before edges, and each method ends its own batch on its own layer.
            active.drawFaces(entry, shape, themed);
            active.drawEdges(entry, shape, themed.getRGB());
        } finally {
            matrices.method_22909();
            modelViewStack.popMatrix();
        }
    }

    private Color getColor() {
        if (useThemeColor.isToggled()) {
            return Client.instance.getThemeManager().getActiveTheme().getAccentColor();
        }
        Color c = outlineColor.getColor();
        // A null color falls back to the same blue the setting starts with.
        return c != null ? c : new Color(0, 190, 255);
    }

    private void drawEdges(class_4587.class_4665 entry, class_265 shape, int colorRgba) {
        class_1921 layer = RenderTypes.getFlatType(false);
        class_4588 consumer = VertexBuffers.getBuffer(layer);

        // method_1104 visits each edge as two endpoints; the normalized edge direction is given as
        // the normal of both ends, and the width comes from thicknessSetting.
        shape.method_1104((x1, y1, z1, x2, y2, z2) -> {
            Vector3f normal = new Vector3f((float) (x2 - x1), (float) (y2 - y1), (float) (z2 - z1));
            // Edges whose endpoints coincide have no direction to normalize and are skipped.
            if (normal.lengthSquared() < 1.0e-10f) return;
            normal.normalize();
            consumer.method_56824(entry, (float) x1, (float) y1, (float) z1)
                    .method_39415(colorRgba)
                    .method_60831(entry, normal.x, normal.y, normal.z)
                    .method_75298(thicknessSetting.getValue());
            consumer.method_56824(entry, (float) x2, (float) y2, (float) z2)
                    .method_39415(colorRgba)
                    .method_60831(entry, normal.x, normal.y, normal.z)
                    .method_75298(thicknessSetting.getValue());
        });

        VertexBuffers.endBatch(layer);
    }

    private void drawFaces(class_4587.class_4665 entry, class_265 shape, Color baseColor) {
        // The switch compares exact display strings; "Лава" and any unmatched value fall to LAVA.
        RenderTypes.BlockEffect effect = switch (styleSetting.getValue()) {
            case "Матрица" -> RenderTypes.BlockEffect.MATRIX;
            case "Электрические разряды" -> RenderTypes.BlockEffect.LIGHTNING;
            case "Соты" -> RenderTypes.BlockEffect.HEX;
            case "Водная рябь" -> RenderTypes.BlockEffect.RIPPLE;
            case "Кристальные грани" -> RenderTypes.BlockEffect.CRYSTAL;
            case "Дамаск" -> RenderTypes.BlockEffect.DAMASCUS;
            case "Печатная плата" -> RenderTypes.BlockEffect.CIRCUIT;
            case "Топография" -> RenderTypes.BlockEffect.TOPOGRAPHY;
            case "Звёздная пыль" -> RenderTypes.BlockEffect.STARDUST;
            case "Чернила" -> RenderTypes.BlockEffect.INK;
            default -> RenderTypes.BlockEffect.LAVA;
        };

        // Speed 100 gives a rate of 1.0, 200 gives 2.0 and 0 gives 0.0, which accumulateNow
        // applies to the time it adds.
        double t = waveTimer.accumulateNow(speedSetting.getValue() / 100.0);
        // The color's own alpha is masked off so the top byte is free for the time value.
        int baseRgb = baseColor.getRGB() & 0xFFFFFF;
        // The animation time (wrapped at 6) is packed into the alpha byte
        int alpha = (int) ((t % 6.0) / 6.0 * 255.0);
        // Example: t = 7.5 wraps to 1.5, giving alpha 63, so color 0x00BEFF is sent as 0x3F00BEFF.
        int argb = (alpha << 24) | baseRgb;

        class_1921 layer = RenderTypes.getBlockEffectType(effect);
        class_4588 consumer = VertexBuffers.getBuffer(layer);

        // Each box gets six quads, one per bounding plane: the first two keep field_1322 and then
        // field_1325 constant, the next two field_1321 and field_1324, the last two field_1323 and
        // field_1320.
        for (class_238 face : shape.method_1090()) {
            addQuad(consumer, entry, argb,
                    face.field_1323, face.field_1322, face.field_1321,
                    face.field_1320, face.field_1322, face.field_1321,
                    face.field_1320, face.field_1322, face.field_1324,
                    face.field_1323, face.field_1322, face.field_1324);
            addQuad(consumer, entry, argb,
                    face.field_1323, face.field_1325, face.field_1321,
                    face.field_1320, face.field_1325, face.field_1321,
                    face.field_1320, face.field_1325, face.field_1324,
                    face.field_1323, face.field_1325, face.field_1324);
            addQuad(consumer, entry, argb,
                    face.field_1323, face.field_1322, face.field_1321,
                    face.field_1320, face.field_1322, face.field_1321,
                    face.field_1320, face.field_1325, face.field_1321,
                    face.field_1323, face.field_1325, face.field_1321);
            addQuad(consumer, entry, argb,
                    face.field_1323, face.field_1322, face.field_1324,
                    face.field_1320, face.field_1322, face.field_1324,
                    face.field_1320, face.field_1325, face.field_1324,
                    face.field_1323, face.field_1325, face.field_1324);
            addQuad(consumer, entry, argb,
                    face.field_1323, face.field_1322, face.field_1321,
                    face.field_1323, face.field_1322, face.field_1324,
                    face.field_1323, face.field_1325, face.field_1324,
                    face.field_1323, face.field_1325, face.field_1321);
            addQuad(consumer, entry, argb,
                    face.field_1320, face.field_1322, face.field_1321,
                    face.field_1320, face.field_1322, face.field_1324,
                    face.field_1320, face.field_1325, face.field_1324,
                    face.field_1320, face.field_1325, face.field_1321);
        }

        VertexBuffers.endBatch(layer);
    }

    /**
     * Emits four vertices in the given order with texture corners (0,0), (1,0), (1,1), (0,1), so
     * the texture space spans each face once; every vertex carries the same packed color and thus
     * the same animation time.
     */
    private static void addQuad(
            class_4588 consumer, class_4587.class_4665 entry, int argb,
            double x1, double y1, double z1,
            double x2, double y2, double z2,
            double x3, double y3, double z3,
            double x4, double y4, double z4
    ) {
        consumer.method_56824(entry, (float) x1, (float) y1, (float) z1)
                .method_22913(0f, 0f).method_39415(argb);
        consumer.method_56824(entry, (float) x2, (float) y2, (float) z2)
                .method_22913(1f, 0f).method_39415(argb);
        consumer.method_56824(entry, (float) x3, (float) y3, (float) z3)
                .method_22913(1f, 1f).method_39415(argb);
        consumer.method_56824(entry, (float) x4, (float) y4, (float) z4)
                .method_22913(0f, 1f).method_39415(argb);
    }
}
