/*
 * Static math, interpolation, hashing and ARGB colour helpers. Lombok's @UtilityClass makes the
 * plain-looking methods static as well. Some methods read `client`, taken from ClientAccess.
 * sinFast and cosLookup index a 65536-entry sine table filled once in the static initialiser. The
 * colour helpers read channels through ColorUtils and rebuild colours with argb, which clamps
 * every channel. The three scratch matrices are shared mutable state, so one use must finish
 * before another caller reuses the same matrix.
 */
package hud;

import static app.hud.ColorUtils.alpha;
import static app.hud.ColorUtils.blue;
import static app.hud.ColorUtils.green;
import static app.hud.ColorUtils.red;

import lombok.experimental.UtilityClass;

import net.minecraft.class_243;
import net.minecraft.class_3532;

import org.joml.Matrix4f;

@UtilityClass
public final class MathUtil implements app.hud.ClientAccess {

	public static final Matrix4f SCRATCH_MATRIX_A = new Matrix4f();
	public static final Matrix4f SCRATCH_MATRIX_B = new Matrix4f();
	public static final Matrix4f SCRATCH_MATRIX_C = new Matrix4f();

	/**
	 * A power of two, so masking any int with SIZE - 1 wraps it into range, negatives included: -1
	 * & 0xFFFF is 65535.
	 */
	private static final int SIN_TABLE_SIZE = 0x10000;
	private static final double SIN_TABLE_SCALE = 2.0D * Math.PI;
	private static final double[] SIN_TABLE = new double[SIN_TABLE_SIZE];

	static {
		for (int i = 0; i < SIN_TABLE_SIZE; i++) {
			// Entry i holds the sine of i/65536 of a full turn; i = 16384 gives sin(π/2) = 1.
			SIN_TABLE[i] = Math.sin(i * SIN_TABLE_SCALE / SIN_TABLE_SIZE);
		}
	}

	public static double TWO_PI = 2.0D * Math.PI;
	/**
	 * Turns a radian angle into a table index: 65536 entries span 2π, so this equals 65536 / (2π),
	 * about 0.0000959 rad per step.
	 */
	private static final double SIN_TABLE_INV_SCALE = 10430.378350470453;

	public float blendByFrameTime(float a, float b, float t) {
		// The weight is secondsPerFrame() * t passed through class_3532.method_15363 with bounds 0
		// and 1; the result mixes a and b by that weight.
		return (1.0F - class_3532.method_15363((float) (secondsPerFrame() * t), 0.0F, 1.0F)) * a
				+ class_3532.method_15363((float) (secondsPerFrame() * t), 0.0F, 1.0F) * b;
	}

	public double secondsPerFrame() {
		// Reciprocal of client.method_47599() when it is positive, so 60 gives about 0.0167. A
		// zero or negative value gives 1 rather than dividing by zero.
		return client.method_47599() > 0 ? 1.0D / client.method_47599() : 1.0D;
	}

	public boolean pointInRect(float mouseX, float mouseY, float rx, float ry, float rw, float rh) {
		// Strict comparisons put points on an edge outside; pointInRectInt counts edges as inside.
		return mouseX > rx && mouseX < rx + rw && mouseY > ry && mouseY < ry + rh;
	}

	public float remapClamped(float value, float srcMin, float srcMax, float dstMin, float dstMax) {
		if (srcMax - srcMin == 0) throw new IllegalArgumentException("Диапазон входных значений не может быть равен нулю.");
		// Maps linearly, then clamps into [dstMin, dstMax]: value 5 from 0..10 onto 0..100 gives
		// 50, and 15 gives 100.
		return Math.max(dstMin, Math.min(dstMax, (value - srcMin) / (srcMax - srcMin) * (dstMax - dstMin) + dstMin));
	}

	public float roundFloatTo(float value, int places) {
		float scale = (float) Math.pow(10.0D, places);
		// 1.2345 with 2 places becomes 123.45, rounds to 123, then 1.23. Float precision can leave
		// trailing digits.
		return Math.round(value * scale) / scale;
	}

	public class_243 lerpVec3(class_243 from, class_243 to) {
		// Each coordinate is interpolated from `from` to `to` by the factor
		// client.method_61966().method_60637(false), the same one lerpByTickDelta uses.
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
		return Math.max(min, Math.min(max, value));
	}

	public double cosLookup(double angle) {
		// Offset by a quarter turn, so this yields the cosine
		return SIN_TABLE[(int) (angle * SIN_TABLE_INV_SCALE + 16384.0D) & (SIN_TABLE_SIZE - 1)];
	}

	public int floorToMultiple(int value, int multiple) {
		// Floors, so negative values move down: -5 with multiple 4 gives floor(-1.25) = -2, then
		// -8.
		return multiple * (int) Math.floor((double) value / multiple);
	}

	public float lerpNormalized(float delta, float start, float end) {
		return start + delta * class_3532.method_15393(end - start);
	}

	public float clampFloat(float value, float min, float max) {
		if (value < min) return min;
		else if (value > max) return max;
		else return value;
	}

	public double easeInOutQuad(double normalizedTime) {
		// Mirrors the input at 0.5, so the curve rises and falls: 0 gives 0, 0.25 gives t = 0.5
		// and then 0.5, and 0.5 gives t = 1 and then 1.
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
		// Over each 6000 ms period the sine runs from 0 up to 1 and back to 0;
		// class_3532.method_15350 with bounds 0 and 1 is applied before scaling.
		return (float) class_3532.method_15350(Math.sin((double) (System.currentTimeMillis() % PERIOD_MS) * Math.PI / PERIOD_MS), 0.0D, 1.0D) * scale;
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
		// The cast truncates toward zero and the mask wraps, so negative angles and angles past
		// one turn still index the table.
		return SIN_TABLE[(int) (angle * SIN_TABLE_INV_SCALE) & (SIN_TABLE_SIZE - 1)];
	}

	public boolean pointInRectInt(int mouseX, int mouseY, float rx, float ry, float rw, float rh) {
		// Inclusive on all four edges, unlike pointInRect.
		return mouseX >= rx && mouseY >= ry && mouseX <= rx + rw && mouseY <= ry + rh;
	}

	public double lerpByTickDelta(double min, double max) {
		return lerpDouble(client.method_61966().method_60637(false), min, max);
	}

	public double getGuiScale() {
		return client.method_22683().method_4495();
	}

	// Float math, hashes and ARGB colour helpers the cosmetics and panels use (also called ColorMath, Numbers, TrigUtil).

	public static float sinF(float a) { return (float) Math.sin(a); }

	public static float cosF(float a) { return (float) Math.cos(a); }

	public static float sqrtF(float v) { return (float) Math.sqrt(v); }

	public static float lerp(float t, float a, float b) { return a + t * (b - a); }

	/**
	 * The sum is boxed, so callers receive a Double.
	 */
	public static Number lerpNumber(double a, double b, double t) { return a + (b - a) * t; }

	public static float clamp(float v, float min, float max) { return v < min ? min : Math.min(v, max); }

	public static float clamp01(float v) { return clamp(v, 0.0F, 1.0F); }

	/**
	 * Uses floor, so negatives wrap upward: -0.25 gives 0.75.
	 */
	public static float fract(float v) { return v - (float) Math.floor(v); }

	public static float smoothstep(float x) { x = clamp01(x); return x * x * (3.0F - 2.0F * x); }

	public static float smoothstepRange(float edge0, float edge1, float x) { return smoothstep((x - edge0) / (edge1 - edge0)); }

	/** Cubic Bezier of one coordinate at t. */
	public static float bezier(float p0, float p1, float p2, float p3, float t) {
		float u = 1.0F - t;
		return u * u * u * p0 + 3.0F * u * u * t * p1 + 3.0F * u * t * t * p2 + t * t * t * p3;
	}

	/** Point at t (0..1) along a polyline of xyz triples, equal time per segment; written to out[0..2]. */
	public static void samplePolyline(float[] points, float t, float[] out) {
		// Needs at least two points, or the index goes below zero. Each segment gets an equal
		// share of t, whatever its length.
		int segments = points.length / 3 - 1;
		float f = clamp01(t) * segments;
		// Capping i makes t = 1 land at the end of the last segment instead of past it. With 3
		// points and t = 0.75: f = 1.5, i = 1 and k = 0.5, halfway along the second segment.
		int i = Math.min((int) f, segments - 1);
		float k = f - i;
		for (int c = 0; c < 3; c++) out[c] = lerp(k, points[i * 3 + c], points[i * 3 + 3 + c]);
	}

	/** Deterministic value in 0..1 from an integer. */
	public static float hashToUnitFloat(int n) {
		n = (n << 13) ^ n;
		// Integer overflow wraps; masking the sign bit keeps the value non-negative before it is
		// divided into 0..1.
		return ((n * (n * n * 15731 + 789221) + 1376312589) & 0x7FFFFFFF) / (float) 0x7FFFFFFF;
	}

	/** Deterministic value in 0..1 from two integers. */
	public static float hash2D(int a, int b) { return hashToUnitFloat(a * 73856093 ^ b * 19349663); }

	/** Deterministic value in -1..1 from two integers. */
	public static float signedHash(int a, int b) { return hash2D(a, b) * 2.0F - 1.0F; }

	/** Smooth wave in -1..1: three sines whose phases come from the seed. */
	public static float layeredWave(float t, int seed) {
		// The weights 0.5, 0.3 and 0.2 sum to 1, so the result stays within -1..1; each hash times
		// 2π sets one phase.
		return (sinF(t + hash2D(seed, 1) * 6.2831855F) * 0.5F + sinF(t * 2.3F + hash2D(seed, 2) * 6.2831855F) * 0.3F
				+ sinF(t * 4.1F + hash2D(seed, 3) * 6.2831855F) * 0.2F);
	}

	public static int argb(int a, int r, int g, int b) {
		// Each channel saturates rather than spilling into its neighbour: red 300 is stored as
		// 255.
		return Math.clamp(a, 0, 255) << 24 | Math.clamp(r, 0, 255) << 16 | Math.clamp(g, 0, 255) << 8 | Math.clamp(b, 0, 255);
	}

	/** Replaces the alpha with a01 (0..1). */
	public static int withAlpha(int argb, float a01) { return argb(Math.round(clamp01(a01) * 255.0F), red(argb), green(argb), blue(argb)); }

	public static int lerpColor(int from, int to, float t) {
		// Alpha is interpolated too. t is not clamped, so values outside 0..1 extrapolate until
		// argb clamps them.
		return argb(Math.round(lerp(t, alpha(from), alpha(to))), Math.round(lerp(t, red(from), red(to))),
				Math.round(lerp(t, green(from), green(to))), Math.round(lerp(t, blue(from), blue(to))));
	}


	/** Mixes the colour channels in squared (roughly linear-light) space; keeps the first colour's alpha. */
	public static int blendPerceptual(int color, int tint, float t) {
		t = clamp01(t);
		// Halfway between red 0 and 255 gives sqrt(32512.5), about 180, where a plain lerp gives
		// about 128.
		return argb(alpha(color), mixSquared(red(color), red(tint), t), mixSquared(green(color), green(tint), t), mixSquared(blue(color), blue(tint), t));
	}

	/**
	 * Channel values are squared before mixing and the square root is taken after.
	 */
	private static int mixSquared(int a, int b, float t) { return Math.round(sqrtF(lerp(t, a * a, b * b))); }

	/** Multiplies the colour channels by factor; alpha is kept. */
	public static int scaleBrightness(int argb, float factor) {
		// A factor above 1 brightens, with argb capping each channel at 255.
		return argb(alpha(argb), Math.round(red(argb) * factor), Math.round(green(argb) * factor), Math.round(blue(argb) * factor));
	}

	/** Moves the colour toward black by amount (0..1). */
	public static int darken(int argb, float amount) { return scaleBrightness(argb, 1.0F - clamp01(amount)); }



	/** Moves the colour toward white by amount (0..1). */
	public static int lightenColor(int argb, float amount) { return lerpColor(argb, argb | 0x00FFFFFF, clamp01(amount)); }

	/** Scales the alpha by factor. */
	public static int fadeColor(int argb, float factor) { return withAlpha(argb, alpha(argb) / 255.0F * factor); }

	/** Opaque ARGB from hue (wraps), saturation and value, all 0..1. */
	public static int hsvToRgb(float h, float s, float v) { return java.awt.Color.HSBtoRGB(fract(h), clamp01(s), clamp01(v)); }
}
