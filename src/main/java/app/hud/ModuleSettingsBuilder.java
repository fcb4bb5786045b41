/*
 * Fluent builder for GlowBox: each setter stores one value and returns the builder for chaining.
 * _build passes the five stored values to the GlowBox constructor in the order shape, mode,
 * anchor, alpha, offset.
 */
package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(net.fabricmc.api.EnvType.CLIENT)
public final class ModuleSettingsBuilder extends Builder<GlowBox> {

    private Dimensions shape;
    private CornerRadius mode;
    private Palette anchor;
    private float alpha;
    private float offset;

    public final ModuleSettingsBuilder setMode(CornerRadius mode) {
        this.mode = mode;
        return this;
    }

    @Override
    protected final void reset() {
        this.shape = Dimensions.ZERO;
        this.mode = CornerRadius.DEFAULT;
        this.anchor = Palette.WHITE;
        this.alpha = 1.0f;
        this.offset = 0.0f;
    }

    public final ModuleSettingsBuilder setShape(Dimensions shape) {
        this.shape = shape;
        return this;
    }

    @Override
    protected final GlowBox _build() {
        return new GlowBox(this.shape, this.mode, this.anchor, this.alpha, this.offset);
    }

    public final ModuleSettingsBuilder setOffset(float offset) {
        this.offset = offset;
        return this;
    }

    public final ModuleSettingsBuilder setAnchor(Palette anchor) {
        this.anchor = anchor;
        return this;
    }

    public final ModuleSettingsBuilder setAlpha(float alpha) {
        this.alpha = alpha;
        return this;
    }

}
