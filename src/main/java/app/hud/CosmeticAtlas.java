/*
 * Loads one PNG from the mod's resources, registers it as a texture under ATLAS_LOCATION and
 * uploads it with a six-level mip chain. loadAtlas keeps its outcome in two static flags. After
 * the first attempt, later calls return at once without touching resources again, and a failed
 * load is never retried. The nested texture class writes the full image to level 0 and each
 * successively halved copy to the next level. It closes every intermediate image it creates, and
 * the source image last.
 */
package app.hud;

import com.mojang.blaze3d.systems.CommandEncoder;
import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.AddressMode;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.TextureFormat;

import java.io.InputStream;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1011;
import net.minecraft.class_1044;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3298;

@Environment(value=EnvType.CLIENT)
public final class CosmeticAtlas {
    public static final class_2960 ATLAS_LOCATION = class_2960.method_60655("belrivik", "cosmetics/atlas");
    /**
     * Six is also the level count given to createTexture and the loop bound in the Atlas
     * constructor, which spell it as literals. Those two must stay equal.
     */
    private static final int MIP_LEVELS = 6;
    private static final class_2960 ATLAS_FILE = class_2960.method_60655("belrivik", "images/cosmetics/atlas.png");
    /**
     * These flags are static and unsynchronized; between them they make loadAtlas a one-shot
     * attempt.
     */
    private static boolean loaded = false;
    private static boolean loadFailed = false;

    public static boolean loadAtlas() {
        if (loaded) {
            return true;
        }
        if (loadFailed) {
            return false;
        }
        try {
            class_1011 image;
            class_310 client = class_310.method_1551();
            // orElseThrow throws when the resource is absent. The catch below turns that into
            // loadFailed.
            class_3298 resource = client.method_1478().method_14486(ATLAS_FILE).orElseThrow();
            try (InputStream in = resource.method_14482();){
                image = class_1011.method_4309(in);
            }
            // The Atlas constructor uploads the image and closes it, so image is not used after
            // this call.
            client.method_1531().method_4616(ATLAS_LOCATION, new Atlas(image));
            loaded = true;
        }
        catch (Throwable throwable) {
            loadFailed = true;
        }
        return loaded;
    }

    private CosmeticAtlas() {
    }

    @Environment(value=EnvType.CLIENT)
    private static final class Atlas
    extends class_1044 {
        // halves the image, averaging colours weighted by alpha
        private static class_1011 downsample(class_1011 image) {
            // Each output dimension is halved but kept at least 1: a 5x1 image becomes 2x1, and a
            // 1x1 image stays 1x1.
            int w = Math.max(1, image.method_4307() / 2);
            int h = Math.max(1, image.method_4323() / 2);
            class_1011 next = new class_1011(w, h, false);
            for (int y = 0; y < h; ++y) {
                for (int x = 0; x < w; ++x) {
                    int r = 0;
                    int g = 0;
                    int b = 0;
                    int a = 0;
                    int solidR = 0;
                    int solidG = 0;
                    int solidB = 0;
                    for (int sy = 0; sy < 2; ++sy) {
                        for (int sx = 0; sx < 2; ++sx) {
                            // Source coordinates are clamped to the last column and row, so odd
                            // sizes and 1-pixel dimensions reuse the edge pixel instead of reading
                            // out of bounds.
                            int pixel = image.method_61940(Math.min(image.method_4307() - 1, x * 2 + sx), Math.min(image.method_4323() - 1, y * 2 + sy));
                            // The unsigned shift keeps alpha in 0..255 even when the top bit of
                            // the pixel is set.
                            int pa = pixel >>> 24;
                            int pr = pixel >> 16 & 0xFF;
                            int pg = pixel >> 8 & 0xFF;
                            int pb = pixel & 0xFF;
                            a += pa;
                            r += pr * pa;
                            g += pg * pa;
                            b += pb * pa;
                            solidR += pr;
                            solidG += pg;
                            solidB += pb;
                        }
                    }
                    // Colour is the alpha-weighted mean. One opaque pixel with red 255 and three
                    // fully transparent black pixels give r=65025 and a=255, so outR=255 rather
                    // than 63. When all four pixels are transparent, the plain average keeps their
                    // colour instead of dividing by zero.
                    int outR = a > 0 ? r / a : solidR / 4;
                    int outG = a > 0 ? g / a : solidG / 4;
                    int outB = a > 0 ? b / a : solidB / 4;
                    // Alpha is the plain mean of the four samples. The sum is at most 1020, so a/4
                    // stays within 0..255 and the channels don't overlap after shifting.
                    next.method_61941(x, y, a / 4 << 24 | outR << 16 | outG << 8 | outB);
                }
            }
            return next;
        }

        public Atlas(class_1011 base) {
            int w = base.method_4307();
            int h = base.method_4323();
            GpuDevice gpu = RenderSystem.getDevice();
            // The texture is sized from the base image, with one layer and six mip levels. Every
            // level written below must fit inside these.
            this.field_56974 = gpu.createTexture(() -> "BelriVik cosmetics atlas", 5, TextureFormat.RGBA8, w, h, 1, 6);
            this.field_60597 = gpu.createTextureView(this.field_56974);
            // Edges are clamped and both filters are linear, so sampling near the atlas border
            // does not wrap to the opposite side.
            this.field_63613 = RenderSystem.getSamplerCache().method_75293(AddressMode.CLAMP_TO_EDGE, AddressMode.CLAMP_TO_EDGE, FilterMode.LINEAR, FilterMode.LINEAR, true);
            CommandEncoder encoder = gpu.createCommandEncoder();
            class_1011 current = base;
            try {
                encoder.writeToTexture(this.field_56974, current, 0, 0, 0, 0, w, h, 0, 0);
                for (int level = 1; level < 6; ++level) {
                    class_1011 next = Atlas.downsample(current);
                    // The previous level is closed once the next one has been derived from it.
                    // base is skipped here so that the finally block closes it exactly once.
                    if (current != base) {
                        current.close();
                    }
                    current = next;
                    encoder.writeToTexture(this.field_56974, current, level, 0, 0, 0, current.method_4307(), current.method_4323(), 0, 0);
                }
            }
            finally {
                // If an upload throws partway through the loop, the most recent derived image is
                // still open. Closing it here, and then base, releases both whether or not the
                // upload succeeded.
                if (current != base) {
                    current.close();
                }
                base.close();
            }
        }
    }
}
