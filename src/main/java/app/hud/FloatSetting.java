/*
 * A float setting configured by chained with-calls that each return this. withValue and setValue
 * store the number as given, without checking it against min, max or step.
 */
package app.hud;

/**
 * A float slider: its value, minimum, maximum and step.
 */
public class FloatSetting extends Setting<FloatSetting> {
    private float value;
    private float min;
    private float max;
    private float step;

    public FloatSetting withValue(float value) {
        this.value = value;
        return this;
    }

    public FloatSetting withMin(float min) {
        this.min = min;
        return this;
    }

    public FloatSetting withMax(float max) {
        this.max = max;
        return this;
    }

    public FloatSetting withStep(float step) {
        this.step = step;
        return this;
    }

    public final float getValue() {
        return this.value;
    }

    public final void setValue(float value) {
        this.value = value;
    }

    public final float getMin() {
        return this.min;
    }

    public final float getMax() {
        return this.max;
    }

    public final float getStep() {
        return this.step;
    }

    /**
     * Returns the same field as getValue.
     */
    public final float getFloatValue() {
        return this.value;
    }
}
