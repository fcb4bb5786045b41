/*
 * Static drawing helpers grouped by kind: Render2D shapes, Blur regions, Images textures, and
 * Render3D shared matrices. Most methods forward straight to a DrawUtil call, sometimes fixing
 * arguments such as a full-texture region or a default trailing value. Changing what appears on
 * screen therefore means changing DrawUtil, while these signatures are what callers depend on.
 */
package app.hud;

import lombok.experimental.UtilityClass;

import net.minecraft.class_2960;
import net.minecraft.class_332;

import org.joml.Matrix4f;

/**
 * Lombok's UtilityClass makes each annotated class final with a private constructor and turns its
 * members static, so none of these classes are instantiated and the Render3D fields are shared
 * statics.
 */
@UtilityClass
public class Render implements Utility {
    @UtilityClass
    public static class Render2D {
        public static void drawRect(float x, float y, float width, float height, float radius, int color) {
            DrawUtil.drawRoundedRectTiny(x, y, width, height, radius, color);
        }

        public static void drawRectOutline(float x, float y, float width, float height, float thickness, int color, float radius) {
            DrawUtil.drawRoundedRectFade(x, y, width, height, thickness, color, radius);
        }

        /**
         * The four corner radii pass through in the same order, so which corner each one sets is
         * decided by DrawUtil.drawRoundedRectCorners.
         */
        public static void drawRoundRect(float x, float y, float width, float height, int color, float radiusX, float radiusY, float radiusZ, float radiusW) {
            DrawUtil.drawRoundedRectCorners(x, y, width, height, color, radiusX, radiusY, radiusZ, radiusW);
        }

        public static void drawCircle(float x, float y, float width, float height, int color, float radius, float outlineThickness, float outlineDistance) {
        }

        public static void drawGradient(float x, float y, float width, float height, float radius, int color, float radiusX, float radiusY, float radiusZ, float radiusW) {
            DrawUtil.drawRoundedRectCornered(x, y, width, height, radius, color, radiusX, radiusY, radiusZ, radiusW);
        }

        public static void drawGradientRect(float x, float y, float width, float height, int color, float radiusX, float radiusY, float radiusZ, float radiusW, float smoothness, float borderWidth, float blurWidth) {
        }

        public static void drawBox(float x, float y, float width, float height, int color) {
            DrawUtil.drawRect(x, y, width, height, color);
        }

        /**
         * colors is handed to DrawUtil as is; its required length and the meaning of offset and
         * rotation are set there.
         */
        public static void drawGradientBorder(float x, float y, float width, float height, int[] colors, float radius, float borderWidth, float offset, float rotation) {
            DrawUtil.drawGradientRect(x, y, width, height, colors, radius, borderWidth, offset, rotation);
        }

        public static void drawArc(float x, float y, float radius, float innerRadius, int color, float startAngle, float endAngle, float thickness, float smoothness) {
        }

        public static void drawLine(float x, float y, float width, float height, int color, float thickness) {
            DrawUtil.drawLine(x, y, width, height, color, thickness);
        }

        public static void drawGradientColors(float x, float y, float width, float height, int[] colors, float radius) {
            DrawUtil.drawGradientRectFlat(x, y, width, height, colors, radius);
        }
    }

    @UtilityClass
    public static class Render3D {
        /**
         * A new JOML Matrix4f is the identity, so all three start equal; they are mutable and
         * shared, so anything written into one is seen by every reader.
         */
        public final Matrix4f projectionMatrix = new Matrix4f();
        public final Matrix4f modelViewMatrix = new Matrix4f();
        public final Matrix4f identityMatrix = new Matrix4f();
    }

    @UtilityClass
    public static class Blur {
        /**
         * The Blur helpers pass index through unchanged, leaving DrawUtil to decide what it
         * selects.
         */
        public static void blurRect(float x, float y, float width, float height, float radiusX, float radiusY, int index) {
            DrawUtil.drawRectOutline(x, y, width, height, radiusX, radiusY, index);
        }

        public static void blurRoundedRect(float x, float y, float width, float height, float radiusX, float radiusY, float radiusZ, float radiusW, float smoothness, int index) {
            DrawUtil.drawRoundedRectBatch(x, y, width, height, radiusX, radiusY, radiusZ, radiusW, smoothness, index);
        }

        public static void blurQuad(float x, float y, float width, float height, float radiusX, int index) {
            DrawUtil.drawSolidRect(x, y, width, height, radiusX, index);
        }
    }

    @UtilityClass
    public static class Images {
        /**
         * The four values after height are the texture region as fractions, and 0, 0, 1, 1 covers
         * the whole image; the last two arguments default to 1 and 0.
         */
        public static void drawTexture(class_2960 texture, float x, float y, float width, float height, int color) {
            DrawUtil.drawTextureQuad(texture, x, y, width, height, 0.0F, 0.0F, 1.0F, 1.0F, color, 1.0F, 0.0F);
        }

        public static void drawTextureTinted(class_2960 texture, float x, float y, float width, float height, float radius, int color) {
            DrawUtil.drawTextureQuad(texture, x, y, width, height, 0.0F, 0.0F, 1.0F, 1.0F, color, radius, 0.0F);
        }

        /**
         * The tinted and scaled variants keep the full region and replace only the two trailing
         * values, with radius or with radiusX and radiusY.
         */
        public static void drawTextureScaled(class_2960 texture, float x, float y, float width, float height, float radiusX, float radiusY, int color) {
            DrawUtil.drawTextureQuad(texture, x, y, width, height, 0.0F, 0.0F, 1.0F, 1.0F, color, radiusX, radiusY);
        }

        public static void drawTextureUv(class_2960 texture, float x, float y, float width, float height, float radiusX, float radiusY, float radiusZ, float radiusW, int color, float radiusU, float radiusV) {
            DrawUtil.drawTextureQuad(texture, x, y, width, height, radiusX, radiusY, radiusZ, radiusW, color, radiusU, radiusV);
        }

        /**
         * These two take an explicit region: drawTextureRect fixes the trailing values at 1 and 0,
         * and drawTextureAlpha keeps 1 but passes radiusU last.
         */
        public static void drawTextureRect(class_2960 texture, float x, float y, float width, float height, float radiusX, float radiusY, float radiusZ, float radiusW, int color) {
            DrawUtil.drawTextureQuad(texture, x, y, width, height, radiusX, radiusY, radiusZ, radiusW, color, 1.0F, 0.0F);
        }

        public static void drawTextureAlpha(class_2960 texture, float x, float y, float width, float height, float radiusX, float radiusY, float radiusZ, float radiusW, int color, float radiusU) {
            DrawUtil.drawTextureQuad(texture, x, y, width, height, radiusX, radiusY, radiusZ, radiusW, color, 1.0F, radiusU);
        }

        public static boolean isLoaded(String key) {
            return false;
        }

        public static class_2960 getTexture(String key) {
            return null;
        }

        /**
         * Passes 1 and 0 as the trailing values, the same defaults drawTexture uses;
         * drawImageTinted replaces the first with radius.
         */
        public static void drawImage(String key, float x, float y, float width, float height, int color) {
            drawImageNamed(key, x, y, width, height, 1.0F, 0.0F, color);
        }

        public static void drawImageTinted(String key, float x, float y, float width, float height, float radius, int color) {
            drawImageNamed(key, x, y, width, height, radius, 0.0F, color);
        }

        /**
         * Same as drawAtlasSprite with radiusS fixed at 0.
         */
        public static void drawAtlasRegion(class_332 drawContext, class_2960 spriteId, float x, float y, float width, float height, float radiusX, float radiusY, float radiusZ, float radiusW, float radiusU, float radiusV, int color) {
            drawAtlasSprite(drawContext, spriteId, x, y, width, height, radiusX, radiusY, radiusZ, radiusW, radiusU, radiusV, color, 0.0F);
        }

        public static void drawImageNamed(String key, float x, float y, float width, float height, float radius, float index, int color) {
            class_2960 texture = null;
            if (texture == null) {
                return;
            }
            drawTextureScaled(texture, x, y, width, height, radius, index, color);
        }

        public static void drawAtlasSprite(class_332 drawContext, class_2960 spriteId, float x, float y, float width, float height, float radiusX, float radiusY, float radiusZ, float radiusW, float radiusU, float radiusV, int color, float radiusS) {
            // Converts a pixel region into texture fractions by dividing by the texture size in
            // radiusU and radiusV, so both must be nonzero: x 16, y 32, size 16 by 16 in a 256 by
            // 256 texture gives 0.0625, 0.125, 0.125, 0.1875.
            DrawUtil.drawTextureQuad(
                spriteId,
                x,
                y,
                width,
                height,
                radiusX / radiusU,
                radiusY / radiusV,
                (radiusX + radiusZ) / radiusU,
                (radiusY + radiusW) / radiusV,
                color,
                1.0F,
                radiusS
            );
        }
    }

    @UtilityClass
    public static class RenderPlayer3DMatrix {
    }
}
