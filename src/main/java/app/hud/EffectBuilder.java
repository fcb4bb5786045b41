package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Fluent builder for RoundedOutline. Each with-method overwrites the previous value.
 */
@Environment(EnvType.CLIENT)
public final class EffectBuilder extends BaseBuilder<RoundedOutline> {

    private Anchor anchor;
    private Shape shape;
    private FillPattern pattern;
    private float alpha;
    private float minScale;
    private float maxScale;

    public final EffectBuilder withAnchor(Anchor anchor) {
        this.anchor = anchor;
        return this;
    }

    public final EffectBuilder withShape(Shape shape) {
        this.shape = shape;
        return this;
    }

    public final EffectBuilder withPattern(FillPattern pattern) {
        this.pattern = pattern;
        return this;
    }

    public final EffectBuilder withAlpha(float alpha) {
        this.alpha = alpha;
        return this;
    }

    /**
     * The order of minScale and maxScale is not checked.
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
        // Defaults give a fully transparent outline (alpha 0) with scale fixed at 1.
        anchor = Anchor.ZERO;
        shape = Shape.DEFAULT;
        pattern = FillPattern.TRANSPARENT;
        alpha = 0f;
        minScale = 1f;
        maxScale = 1f;
    }

}
