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

    // The other names callers use for the same setters.
    private float alpha = 1.0F;
    public final CapeBuilder size(Dimensions size) { return this.setSize(size); }
    public final CapeBuilder withSize(Dimensions size) { return this.setSize(size); }
    public final CapeBuilder setSize(float width, float height) { return this.setSize(new Dimensions(width, height)); }
    public final CapeBuilder radius(CornerRadius radius) { return this.setShape(radius); }
    public final CapeBuilder cornerRadius(CornerRadius radius) { return this.setShape(radius); }
    public final CapeBuilder setRadius(CornerRadius radius) { return this.setShape(radius); }
    public final CapeBuilder setCornerRadius(CornerRadius radius) { return this.setShape(radius); }
    public final CapeBuilder withCornerRadius(CornerRadius radius) { return this.setShape(radius); }
    public final CapeBuilder withRadius(CornerRadius radius) { return this.setShape(radius); }
    public final CapeBuilder setShape(Dimensions size) { return this.setSize(size); }
    public final CapeBuilder smoothness(float value) { return this.setScale(value); }
    public final CapeBuilder setSmoothing(float value) { return this.setScale(value); }
    public final CapeBuilder feather(float value) { return this.setScale(value); }
    public final CapeBuilder strength(float value) { return this.setScale(value); }
    public final CapeBuilder scale(float value) { return this.setScale(value); }
    public final CapeBuilder withSmoothness(float value) { return this.setScale(value); }
    /** The quad is drawn without a border, so a border width leaves it as it is. */
    public final CapeBuilder setBorderWidth(float value) { return this; }
    public final CapeBuilder color(Palette color) { return this.setColor(color); }
    public final CapeBuilder fill(Palette color) { return this.setColor(color); }
    public final CapeBuilder setFill(Palette color) { return this.setColor(color); }
    public final CapeBuilder withFill(Palette color) { return this.setColor(color); }
    public final CapeBuilder setPaint(Palette color) { return this.setColor(color); }
    public final CapeBuilder withColor(Palette color) { return this.setColor(color); }
    public final CapeBuilder setAlpha(float alpha) { this.alpha = alpha; return this; }
    public final CapeBuilder alpha(float alpha) { return this.setAlpha(alpha); }
    public final CapeBuilder withAlpha(float alpha) { return this.setAlpha(alpha); }
    public final CapeBuilder setOpacity(float alpha) { return this.setAlpha(alpha); }
}
