package app.hud;

/**
 * A float slider: pivotX is the value, scaleX the minimum, pivotY the maximum and scaleY the step
 * (the withValue/withMin/withMax/withStep chain names the same fields).
 */
public class FloatSetting extends Setting<FloatSetting> {
    private float pivotX;
    private float scaleX;
    private float pivotY;
    private float scaleY;

    public FloatSetting withPivotX(float value) {
        this.pivotX = value;
        return this;
    }

    public FloatSetting withScaleX(float min) {
        this.scaleX = min;
        return this;
    }

    public FloatSetting withPivotY(float max) {
        this.pivotY = max;
        return this;
    }

    public FloatSetting withScaleY(float step) {
        this.scaleY = step;
        return this;
    }

    public FloatSetting withValue(float value) {
        return withPivotX(value);
    }

    public FloatSetting withMin(float min) {
        return withScaleX(min);
    }

    public FloatSetting withMax(float max) {
        return withPivotY(max);
    }

    public FloatSetting withStep(float step) {
        return withScaleY(step);
    }

    public final float getPivotX() {
        return this.pivotX;
    }

    public final void setPivotX(float value) {
        this.pivotX = value;
    }

    public final float getScaleX() {
        return this.scaleX;
    }

    public final float getPivotY() {
        return this.pivotY;
    }

    public final float getScaleY() {
        return this.scaleY;
    }

    public final float getValue() {
        return this.pivotX;
    }

    public final float getFloatValue() {
        return this.pivotX;
    }
}
