/*
 * Fluent builder that collects a size, a corner radius, a tint, an opacity, a UV rectangle, an
 * optional GPU texture view and a flip flag, then passes them to the GlowSprite constructor in
 * _build. reset restores the defaults: zero size, default radius, white tint, full opacity, an
 * all-zero UV rectangle, no texture and no flip.
 */
package app.hud;

import com.mojang.blaze3d.textures.GpuTextureView;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1044;

import org.jspecify.annotations.Nullable;

@Environment(EnvType.CLIENT)
public final class TextureQuadBuilder
        extends Builder<GlowSprite> {
    private @Nullable GpuTextureView texture;
    private float minU;
    private float minV;
    private float maxU;
    private float maxV;
    private boolean flip;
    private Palette tint;
    private float opacity;
    private CornerRadius radius;
    private Dimensions size;

    public final TextureQuadBuilder setTint(final Palette tint) {
        this.tint = tint;
        return this;
    }

    public final TextureQuadBuilder setOpacity(final float opacity) {
        this.opacity = opacity;
        return this;
    }

    public final TextureQuadBuilder setRadius(final CornerRadius radius) {
        this.radius = radius;
        return this;
    }

    public final TextureQuadBuilder setSize(final Dimensions size) {
        this.size = size;
        return this;
    }

    /**
     * Sets the four UV bounds and the texture in one call; the annotation allows a null texture.
     */
    public final TextureQuadBuilder setRegion(final float minU, final float minV,
            final float maxU, final float maxV, final @Nullable GpuTextureView texture) {
        this.minU = minU;
        this.minV = minV;
        this.maxU = maxU;
        this.maxV = maxV;
        this.texture = texture;
        return this;
    }

    public final TextureQuadBuilder setTextureRegion(final float minU,
            final float minV, final float maxU, final float maxV,
            final class_1044 texture) {
        // Delegates to setRegion with the view taken from texture through method_71659, so texture
        // itself must not be null here.
        return setRegion(minU, minV, maxU, maxV, texture.method_71659());
    }

    public final TextureQuadBuilder setFlip(final boolean flip) {
        this.flip = flip;
        return this;
    }

    @Override
    protected final GlowSprite _build() {
        // Argument order differs from field order and must match the GlowSprite constructor.
        return new GlowSprite(size, radius, tint, opacity, minU, minV,
                maxU, maxV, texture, flip);
    }

    @Override
    protected final void reset() {
        size = Dimensions.ZERO;
        radius = CornerRadius.DEFAULT;
        tint = Palette.WHITE;
        opacity = 1;
        minU = 0;
        minV = 0;
        maxU = 0;
        maxV = 0;
        texture = null;
        flip = false;
    }

    /**
     * Stores the inverse of its argument in the same field that setFlip writes: setSmooth(true)
     * leaves flip false, setSmooth(false) sets it true, and whichever of the two is called later
     * wins.
     */
    public final TextureQuadBuilder setSmooth(boolean smooth) { return this.setFlip(!smooth); }
}
