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

    @Override
    protected final void reset() {
        this.size = Dimensions.ZERO;
        this.shape = CornerRadius.NONE;
        this.color = Palette.TRANSPARENT;
        this.scale = 1.0F;
        this.alpha = 1.0F;
    }

    @Override
    protected final RoundedGlowQuad _build() {
        return new RoundedGlowQuad(
                this.size,
                this.shape,
                this.alpha == 1.0F ? this.color : new Palette(ColorUtils.scaleAlpha(this.color.color1(), this.alpha),
                        ColorUtils.scaleAlpha(this.color.color2(), this.alpha), ColorUtils.scaleAlpha(this.color.color3(), this.alpha),
                        ColorUtils.scaleAlpha(this.color.color4(), this.alpha)),
                this.scale
        );
    }

    public final CapeBuilder setColor(Palette color) {
        this.color = color;
        return this;
    }

    private float alpha = 1.0F;
    /** The quad is drawn without a border, so a border width leaves it as it is. */
    public final CapeBuilder setBorderWidth(float value) { return this; }
    public final CapeBuilder setAlpha(float alpha) { this.alpha = alpha; return this; }
}
