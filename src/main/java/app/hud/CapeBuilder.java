/*
 * Fluent builder that collects size, corner shape, color and scale, and turns them into a
 * RoundedGlowQuad in _build; each setter returns the builder so calls can be chained.
 */
package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class CapeBuilder extends Builder<RoundedGlowQuad> {
    private Palette color;
    private CornerRadius shape;
    private Dimensions size;
    private float scale;

    public final CapeBuilder setShape(CornerRadius shape) {
        this.shape = shape;
        return this;
    }

    public final CapeBuilder setSize(Dimensions size) {
        this.size = size;
        return this;
    }

    public final CapeBuilder setScale(float scale) {
        this.scale = scale;
        return this;
    }

    /**
     * Defaults are zero size, no rounding, a transparent color and a scale of 1, so any property
     * left unset falls back to these values.
     */
    @Override
    protected final void reset() {
        this.size = Dimensions.ZERO;
        this.shape = CornerRadius.NONE;
        this.color = Palette.TRANSPARENT;
        this.scale = 1.0F;
    }

    @Override
    protected final RoundedGlowQuad _build() {
        // The constructor arguments are passed in the order size, shape, color, scale.
        return new RoundedGlowQuad(
                this.size,
                this.shape,
                this.color,
                this.scale
        );
    }

    public final CapeBuilder setColor(Palette color) {
        this.color = color;
        return this;
    }
}
