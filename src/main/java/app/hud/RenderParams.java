package app.hud;

/** {@link FloatSetting} under the name the ToggleModule family uses; chains keep this type. */
public class RenderParams extends FloatSetting {
    @Override
    public RenderParams withDisplayName(String name) {
        super.withDisplayName(name);
        return this;
    }

    @Override
    public RenderParams withDescription(String description) {
        super.withDescription(description);
        return this;
    }

    @Override
    public RenderParams withEnabled(boolean value) {
        super.withEnabled(value);
        return this;
    }

    @Override
    public RenderParams withPivotX(float value) {
        super.withPivotX(value);
        return this;
    }

    @Override
    public RenderParams withScaleX(float min) {
        super.withScaleX(min);
        return this;
    }

    @Override
    public RenderParams withPivotY(float max) {
        super.withPivotY(max);
        return this;
    }

    @Override
    public RenderParams withScaleY(float step) {
        super.withScaleY(step);
        return this;
    }
}
