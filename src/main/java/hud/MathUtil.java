package hud;

import lombok.experimental.UtilityClass;

import net.minecraft.class_243;
import net.minecraft.class_3532;

import org.joml.Matrix4f;

@UtilityClass
public final class MathUtil implements ClientHolder {

	/**
	 * Shared mutable instances; a caller must not keep one across code that may also use it.
	 */
	public static final Matrix4f SCRATCH_MATRIX_A = new Matrix4f();
	public static final Matrix4f SCRATCH_MATRIX_B = new Matrix4f();
	public static final Matrix4f SCRATCH_MATRIX_C = new Matrix4f();

	/**
	 * The size is a power of two, so an index wraps with a mask. Negative angles wrap too: -1 &
	 * 0xFFFF gives 65535.
	 */
	private static final int SIN_TABLE_SIZE = 0x10000;
	private static final double SIN_TABLE_SCALE = 2.0D * Math.PI;
	private static final double[] SIN_TABLE = new double[SIN_TABLE_SIZE];

	static {
		for (int i = 0; i < SIN_TABLE_SIZE; i++) {
			SIN_TABLE[i] = Math.sin((double) i * SIN_TABLE_SCALE / (double) SIN_TABLE_SIZE);
		}
	}

	public static double TWO_PI = 2.0D * Math.PI;
	/**
	 * Table size over 2π, about 10430.378, maps radians to table steps; π/2 maps to 16384.
	 */
	private static final double SIN_TABLE_INV_SCALE = 10430.378350470453;

	public float blendByScale(float a, float b, float t) {
		// The weight is clamped to [0, 1], so the result never leaves the range between a and b.
		return (1.0F - class_3532.method_15363((float) (reciprocalScale() * t), 0.0F, 1.0F)) * a
				+ class_3532.method_15363((float) (reciprocalScale() * t), 0.0F, 1.0F) * b;
	}

	public double reciprocalScale() {
		// A non-positive value falls back to 1 instead of dividing by zero.
		return client.method_47599() > 0 ? 1.0D / (double) client.method_47599() : 1.0D;
	}

	public boolean pointInRect(float mouseX, float mouseY, float rx, float ry, float rw, float rh) {
		// Edges are excluded here, unlike pointInRectInt, which includes them.
		return mouseX > rx && mouseX < rx + rw && mouseY > ry && mouseY < ry + rh;
	}

	public float remapClamped(float value, float srcMin, float srcMax, float dstMin, float dstMax) {
		// A zero-width source range is rejected before it can divide by zero.
		if (srcMax - srcMin == 0) throw new IllegalArgumentException("Диапазон входных значений не может быть равен нулю.");
		return Math.max(dstMin, Math.min(dstMax, (srcMax - value) / (srcMax - srcMin) * (dstMax - dstMin) + dstMin));
	}

	public float roundFloatTo(float value, int places) {
		float scale = (float) Math.pow(10.0D, places);
		// For example, 1.2345 at 2 places becomes 123.45, which rounds to 123, giving 1.23. Float
		// precision limits large place counts.
		return Math.round(value * scale) / scale;
	}

	public class_243 lerpVec3(class_243 from, class_243 to) {
		return new class_243(lerpDouble(client.method_61966().method_60637(false), from.field_1352, to.field_1352),
				lerpDouble(client.method_61966().method_60637(false), from.field_1351, to.field_1351),
				lerpDouble(client.method_61966().method_60637(false), from.field_1350, to.field_1350));
	}

	public int maxInt(int a, int b) {
		return a < b ? b : a;
	}

	public double maxDouble(double a, double b) {
		return a < b ? b : a;
	}

	public double clampDouble(double value, double min, double max) {
		return Math.max(value, Math.min(min, max));
	}

	public double sinLookup(double angle) {
		// Offset by a quarter turn, so this yields the cosine
		return SIN_TABLE[(int) (angle * SIN_TABLE_INV_SCALE + 16384.0D) & (SIN_TABLE_SIZE - 1)];
	}

	public int floorToMultiple(int value, int multiple) {
		// Floor rather than integer division, so negatives round down: -7 with 5 gives -10.
		return multiple * (int) Math.floor((double) value / multiple);
	}

	public float lerpNormalized(float a, float b, float t) {
		return b + a * class_3532.method_15393(t - b);
	}

	public float clampFloat(float value, float min, float max) {
		if (value < min) return min;
		else if (value > max) return max;
		else return value;
	}

	public double easeInOutQuad(double normalizedTime) {
		// Folding at 0.5 makes the curve rise and then fall. Input 0.25 gives 0.5, and input 0.5
		// gives 1. Inputs outside [0, 1] are clamped.
		double t = 2.0D * (normalizedTime > 0.5D ? 1.0D - normalizedTime : normalizedTime);
		t = t < 0.5D ? 2.0D * t * t : 1.0D - Math.pow(-2.0D * t + 2.0D, 2.0D) / 2.0D;
		return t > 1.0D ? 1.0D : t < 0.0D ? 0.0D : t;
	}

	public float lerpToFloat(double a, double b, double t) {
		return (float) (a + (b - a) * t);
	}

	public float maxFloat(float a, float b) {
		return a < b ? b : a;
	}

	public float snapToStep(float value, float step) {
		return Math.round(value / step) * step;
	}

	public double clampToRange(double value, double min, double max) {
		return Math.max(min, Math.min(max, value));
	}

	public float timePulse(float scale) {
		final int PERIOD_MS = 6000;
		return (float) class_3532.method_15350(((double) (System.currentTimeMillis() % PERIOD_MS) * Math.PI / PERIOD_MS), 0.0D, 1.0D) * scale;
	}

	public double lerpDouble(double t, double min, double max) {
		return min + t * (max - min);
	}

	public float snapToStepRounded(float value, float step) {
		return Math.round(value / step) * step;
	}

	public float lerpFloat(float t, float min, float max) {
		return min + t * (max - min);
	}

	public double roundDoubleTo(double value, int places) {
		double scale = Math.pow(10.0D, places);
		return Math.round(value * scale) / scale;
	}

	public double sinFast(double angle) {
		return SIN_TABLE[(int) (angle * SIN_TABLE_INV_SCALE) & (SIN_TABLE_SIZE - 1)];
	}

	public boolean pointInRectInt(int mouseX, int mouseY, float rx, float ry, float rw, float rh) {
		return (float) mouseX >= rx && (float) mouseY >= ry && (float) mouseX <= rx + rw && (float) mouseY <= ry + rh;
	}

	public double randomBetween(double min, double max) {
		return lerpDouble(client.method_61966().method_60637(false), min, max);
	}

	public double getGuiScale() {
		return (double) client.method_22683().method_4495();
	}

}
