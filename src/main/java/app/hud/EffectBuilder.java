/*
 * Collects the settings of a RoundedOutline through chained setters: anchor dimensions, corner
 * shape, palette, alpha and a scale range. _build passes them unchanged to the RoundedOutline
 * constructor.
 */
package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class EffectBuilder extends Builder<RoundedOutline> {

    private Dimensions anchor;
    private CornerRadius shape;
    private Palette pattern;
    private float alpha;
    private float minScale;
    private float maxScale;

    public final EffectBuilder withAnchor(Dimensions anchor) {
        this.anchor = anchor;
        return this;
    }

    public final EffectBuilder withShape(CornerRadius shape) {
        this.shape = shape;
        return this;
    }

    public final EffectBuilder withPattern(Palette pattern) {
        this.pattern = pattern;
        return this;
    }

    public final EffectBuilder withAlpha(float alpha) {
        this.alpha = alpha;
        return this;
    }

    /**
     * Both bounds are stored exactly as given; nothing orders or checks them here.
     */
    public final EffectBuilder withScaleRange(float minScale, float maxScale) {
        this.minScale = minScale;
        this.maxScale = maxScale;
        return this;
    }

    @Override
    protected final RoundedOutline _build() {
        return new RoundedOutline(
                anchor, shape, pattern, alpha, minScale, maxScale
        );
    }

    @Override
    protected final void reset() {
        anchor = Dimensions.ZERO;
        shape = CornerRadius.DEFAULT;
        pattern = Palette.TRANSPARENT;
        alpha = 0f;
        minScale = 1f;
        maxScale = 1f;
    }
}
