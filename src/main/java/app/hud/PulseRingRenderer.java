package app.hud;

import hud.MathUtil;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;

import org.joml.Matrix4f;

/**
 * Renders a pulsing ring beacon at a world position: horizontal glow bands stacked up the column
 * whose alpha follows a rising wave, a bright ring riding that wave, and a ripple ring that
 * expands outward at the start of each cycle.
 *
 * <p>The colour is blended from red towards the caller's colour; the ring's highlight is a
 * brightened form of that blend.
 */
@Environment(EnvType.CLIENT)
public final class PulseRingRenderer {

	// ---- Vertical beam geometry --------------------------------------------------------------
	/** Number of spokes carrying upright slabs between the stacked bands. */
	private static final int segmentCount = 8;
	/** Fraction of the cycle during which the base ripple flashes. */
	private static final double ridgeHeight = 0.14;
	/** Seconds per pulse cycle at speed 1. */
	private static final double pulsePeriod = 1.4;
	/** Base vertical gap between stacked bands, in blocks. */
	private static final float minSpacing = 0.25f;
	/** Half height of each horizontal band. */
	private static final float bandOffset = 0.015f;
	/** Half thickness of each upright slab. */
	private static final float halfWidth = 0.018f;
	/** Maximum number of stacked bands. */
	private static final int maxRings = 14;
	/** Fraction (0..1) of the cycle spent fading the top in / out. */
	private static final double fadeInTime = 0.10;
	/**
	 * Fraction (0..1) at the end of the cycle over which the bright ring fades out. With
	 * fadeInTime 0.10 the ring is fully opaque from phase 0.10 to 0.84.
	 */
	private static final double fadeWindow = 0.16;

	/** Red that the caller's colour is blended from. */
	private static final int pulseColor = 0xFFFF0000;

	private PulseRingRenderer() {
	}

	/** Opaque when {@code horizontal} is at {@code base}, fading quadratically to 0 at
	 * {@code base - window} and 0 above {@code base}; {@code floor} is the lowest value returned. */
	private static float falloff(float horizontal, float base, float window, float floor) {
		float faded = 0.0f;
		if (horizontal <= base) {
			// Window must be positive. renderPulse passes the column height, which it has already
			// required to be above zero. Example: base 2, window 4, horizontal 1 gives closeness
			// 0.75 and 0.5625.
			float closeness = 1.0f - (base - horizontal) / window;
			if (closeness > 0.0f) faded = closeness * closeness;
		}
		return Math.max(faded, floor);
	}

	/** A flat ring at height {@code y}: a faint filled disc, a bright rim at {@code radius} fading
	 * out beyond it, and short upright fins above and below the rim. */
	private static void drawCone(class_4588 consumer, Matrix4f positionMatrix, float radius,
			float y, float height, int color, int highlight, int segments) {
		// Here height acts as the ring's opacity, since it scales the rim colour. Near-zero values
		// would draw nothing visible, so the geometry is skipped.
		if (height <= 0.004f) {
			return;
		}
		// The rim band spans 18% of the radius inside the ring and 60% of that outside. Radius 1
		// gives inner 0.82 and outer 1.108.
		float rim = radius * 0.18f;
		float inner = Math.max(0.0f, radius - rim);
		float outer = radius + rim * 0.6f;
		float domeHeight = 0.14f;
		int transparent = ColorUtils.scaleAlpha(color, 0.0);
		int apex = ColorUtils.scaleAlpha(highlight, height);
		// The disc and the inner edge of the rim run at 14% of the rim's alpha.
		int skirt = ColorUtils.scaleAlpha(color, height * (float) 0.14);

		float previousCos = 1.0f;
		float previousSin = 0.0f;
		for (int i = 1; i <= segments; i++) {
			double angle = 6.283185307179586 * (double) i / segments;
			float cos = (float) Math.cos(angle);
			float sin = (float) Math.sin(angle);
			float innerPreviousX = previousCos * inner;
			float innerPreviousZ = previousSin * inner;
			float innerX = cos * inner;
			float innerZ = sin * inner;
			float rimPreviousX = previousCos * radius;
			float rimPreviousZ = previousSin * radius;
			float rimX = cos * radius;
			float rimZ = sin * radius;

			// One triangle from the centre to the inner edge per segment forms the faint filled
			// disc.
			consumer.method_22918(positionMatrix, 0.0f, y, 0.0f).method_39415(skirt);
			consumer.method_22918(positionMatrix, innerPreviousX, y, innerPreviousZ).method_39415(skirt);
			consumer.method_22918(positionMatrix, innerX, y, innerZ).method_39415(skirt);

			emitQuad(consumer, positionMatrix,
					innerPreviousX, y, innerPreviousZ, skirt,
					innerX, y, innerZ, skirt,
					rimX, y, rimZ, apex,
					rimPreviousX, y, rimPreviousZ, apex);

			emitQuad(consumer, positionMatrix,
					rimPreviousX, y, rimPreviousZ, apex,
					rimX, y, rimZ, apex,
					cos * outer, y, sin * outer, transparent,
					previousCos * outer, y, previousSin * outer, transparent);

			// Fin below the rim, fading from the rim colour to transparent domeHeight lower. The
			// next quad mirrors it above.
			emitQuad(consumer, positionMatrix,
					rimPreviousX, y - domeHeight, rimPreviousZ, transparent,
					rimPreviousX, y, rimPreviousZ, apex,
					rimX, y, rimZ, apex,
					rimX, y - domeHeight, rimZ, transparent);

			emitQuad(consumer, positionMatrix,
					rimPreviousX, y, rimPreviousZ, apex,
					rimPreviousX, y + domeHeight, rimPreviousZ, transparent,
					rimX, y + domeHeight, rimZ, transparent,
					rimX, y, rimZ, apex);

			// Carry this angle forward so each segment starts where the last ended. Starting at
			// angle 0 and ending at i == segments closes the circle.
			previousCos = cos;
			previousSin = sin;
		}
	}

	/** Ripple ring just above {@code height} that widens and fades as {@code progress} goes from 0 to 1. */
	private static void drawInnerRing(class_4588 consumer, Matrix4f positionMatrix, float radius,
			float height, float progress, float alpha, int color, int highlight, int segments) {
		// The ring grows from 0.50 radius by 1.90 times the eased progress, and its width shrinks
		// from 0.22 to 0.088 of the radius. Intensity falls quadratically, so at progress 0.5 it
		// is a quarter of alpha.
		float innerRadius = radius * (0.50f + ShapeRenderer.easeOutCubic(progress) * 1.90f);
		float width = radius * 0.22f * (1.0f - progress * 0.6f);
		float fade = 1.0f - progress;
		float intensity = alpha * fade * fade;
		if (intensity <= 0.004f || width <= 0.0f) {
			return;
		}
		// Raised 0.15 above the column top so it sits clear of the highest band.
		float y = height + 0.15f;
		float inner = Math.max(0.0f, innerRadius - width);
		float outer = innerRadius + width * 0.6f;
		int transparent = ColorUtils.scaleAlpha(color, 0.0);
		int core = ColorUtils.scaleAlpha(highlight, intensity);

		float previousCos = 1.0f;
		float previousSin = 0.0f;
		for (int i = 1; i <= segments; i++) {
			double angle = 6.283185307179586 * (double) i / segments;
			float cos = (float) Math.cos(angle);
			float sin = (float) Math.sin(angle);

			emitQuad(consumer, positionMatrix,
					previousCos * inner, y, previousSin * inner, transparent,
					cos * inner, y, sin * inner, transparent,
					cos * innerRadius, y, sin * innerRadius, core,
					previousCos * innerRadius, y, previousSin * innerRadius, core);

			emitQuad(consumer, positionMatrix,
					previousCos * innerRadius, y, previousSin * innerRadius, core,
					cos * innerRadius, y, sin * innerRadius, core,
					cos * outer, y, sin * outer, transparent,
					previousCos * outer, y, previousSin * outer, transparent);

			previousCos = cos;
			previousSin = sin;
		}
	}

	/** Emits a quad (two triangles) with per-vertex colors. */
	private static void emitQuad(class_4588 consumer, Matrix4f positionMatrix,
			float x0, float y0, float z0, int color0,
			float x1, float y1, float z1, int color1,
			float x2, float y2, float z2, int color2,
			float x3, float y3, float z3, int color3) {
		// The corners must be given in order around the quad. It is split along the 0–2 diagonal
		// into triangles 0-1-2 and 0-2-3.
		consumer.method_22918(positionMatrix, x0, y0, z0).method_39415(color0);
		consumer.method_22918(positionMatrix, x1, y1, z1).method_39415(color1);
		consumer.method_22918(positionMatrix, x2, y2, z2).method_39415(color2);

		consumer.method_22918(positionMatrix, x0, y0, z0).method_39415(color0);
		consumer.method_22918(positionMatrix, x2, y2, z2).method_39415(color2);
		consumer.method_22918(positionMatrix, x3, y3, z3).method_39415(color3);
	}

	/**
	 * Draws a horizontal glow band at {@code radius} for each layer, {@code layerStep} apart, plus
	 * upright slabs joining each layer to the next. Each layer's alpha is {@code peakAlpha} scaled by
	 * {@link #falloff}, brightest at {@code topHeight} and never below {@code edgeWidth}.
	 */
	private static void drawGlowBand(class_4588 consumer, Matrix4f positionMatrix, float radius,
			float height, float topHeight, float edgeWidth, float peakAlpha, int color, int segments,
			int layers, float layerStep) {
		int[] innerPerLayer = new int[layers];
		int[] outerPerLayer = new int[layers];
		// Colours are computed once per layer and reused for every segment and spoke. Alpha at or
		// below 0.004 is stored as 0 so the draw loops can skip on the alpha byte. When edgeWidth
		// is above 0.004 the floor keeps every layer visible.
		for (int l = 0; l < layers; l++) {
			float bottom = l * layerStep;
			// Clamped so the last slab stops at the column top.
			float top = Math.min(height, bottom + layerStep);
			float a0 = falloff(bottom, topHeight, height, edgeWidth);
			float a1 = falloff(top, topHeight, height, edgeWidth);
			innerPerLayer[l] = a0 <= 0.004f ? 0 : ColorUtils.scaleAlpha(color, peakAlpha * a0);
			outerPerLayer[l] = a1 <= 0.004f ? 0 : ColorUtils.scaleAlpha(color, peakAlpha * a1);
		}

		float previousCos = 1.0f;
		float previousSin = 0.0f;
		for (int i = 1; i <= segments; i++) {
			double angle = 6.283185307179586 * (double) i / segments;
			float cos = (float) Math.cos(angle);
			float sin = (float) Math.sin(angle);

			float x0 = previousCos * radius;
			float z0 = previousSin * radius;
			float x1 = cos * radius;
			float z1 = sin * radius;
			for (int l = 0; l < layers; l++) {
				int color0 = innerPerLayer[l];
				if ((color0 >>> 24) == 0) continue;
				float ringY = l * layerStep;
				emitQuad(consumer, positionMatrix,
						x0, ringY - bandOffset, z0, color0,
						x0, ringY + bandOffset, z0, color0,
						x1, ringY + bandOffset, z1, color0,
						x1, ringY - bandOffset, z1, color0);
			}

			previousCos = cos;
			previousSin = sin;
		}

		// Upright slabs between layers, a tangential and a radial one on each spoke.
		for (int w = 0; w < segmentCount; w++) {
			double angle = 6.283185307179586 * (double) w / (double) segmentCount;
			float cos = (float) Math.cos(angle);
			float sin = (float) Math.sin(angle);
			float ox = cos * radius;
			float oz = sin * radius;
			// Offset along the ring's tangent.
			float tx = -sin * halfWidth;
			float tz = cos * halfWidth;
			// Offset along the radial direction.
			float rx = cos * halfWidth;
			float rz = sin * halfWidth;
			for (int l = 0; l < layers; l++) {
				float y = l * layerStep;
				float y1 = Math.min(height, y + layerStep);
				// With the two-layer minimum, a layer can start at or above the column top. For
				// example, height 0.1 with step 0.25 puts layer 1 at 0.25.
				if (y1 <= y) break;
				int c0 = innerPerLayer[l];
				int c1 = outerPerLayer[l];
				if ((c0 >>> 24) == 0 && (c1 >>> 24) == 0) continue;
				emitQuad(consumer, positionMatrix,
						ox - tx, y, oz - tz, c0,
						ox - tx, y1, oz - tz, c1,
						ox + tx, y1, oz + tz, c1,
						ox + tx, y, oz + tz, c0);
				emitQuad(consumer, positionMatrix,
						ox - rx, y, oz - rz, c0,
						ox - rx, y1, oz - rz, c1,
						ox + rx, y1, oz + rz, c1,
						ox + rx, y, oz + rz, c0);
			}
		}
	}

	/**
	 * Renders one beacon at {@code pos}: the stacked glow bands up to {@code height}, the bright
	 * ring at the current wave height, and during the start of each cycle the expanding ripple.
	 * {@code edgeWidth} blends the colour from red to {@code color} and sets the bands' minimum
	 * alpha, {@code time} scales the segment count and band density, and {@code fill} scales the
	 * pulse speed.
	 */
	public static void renderPulse(class_4587 matrices, class_4184 camera, class_243 pos, float radius,
			float height, int color, float alpha, float edgeWidth, float time, float fill) {
		// Nothing to draw when fully transparent or with no height.
		if (alpha <= 0.004f || height <= 0.0f) return;
		// Never smaller than 0.6 blocks; otherwise 10% wider than the given radius.
		float ringRadius = Math.max(0.6f, radius * 1.1f);
		// fill is floored at 0.1, so the period is at most 14 s. fill 2 gives 0.7 s.
		double period = pulsePeriod / Math.max(0.1f, fill);
		// Based on wall-clock time, so beacons with the same period pulse in step. progress is
		// seconds into the current cycle.
		double progress = (System.currentTimeMillis() / 1000.0) % period;
		double phase = progress / period;
		// The wave climbs from the base to the full height once per cycle.
		float wave = (float) phase * height;
		// Smoothstep fade in at the start of the cycle and out at its end.
		float riseDt = (float) Math.min(1.0, phase / fadeInTime);
		float fadeDt = (float) Math.min(1.0, (1.0 - phase) / fadeWindow);
		float edge = Math.min(riseDt, fadeDt);
		// Example: phase 0.05 gives riseDt 0.5, and smoothstep(0.5) is 0.5.
		float topOpacity = edge * edge * (3.0f - 2.0f * edge);
		// The caller's alpha byte is replaced with opaque; the alpha parameter alone controls
		// opacity.
		int baseColor = 0xFF000000 | (color & 0xFFFFFF);
		// edgeWidth 0 gives pure red, 1 gives the caller's colour, and values outside 0..1 are
		// clamped.
		int customColor = MathUtil.lerpColor(pulseColor, baseColor, Math.clamp(edgeWidth, 0.0f, 1.0f));
		int highlight = ColorUtils.brighten(customColor);
		// time 1 gives 48 segments and step 0.25. time 2 gives 96 and 0.125. time at or below 0.25
		// gives step 1.
		int segments = Math.max(4, Math.round(48 * time));
		float layerStep = minSpacing / Math.max(minSpacing, time);
		// Example: height 3 with step 0.25 gives 13 layers.
		int layers = Math.max(2, (int) (height / layerStep) + 1);
		if (layers > maxRings) {
			layers = maxRings;
			// maxRings - 1 gaps put the last layer exactly at the column top. Height 4 gives a
			// step of 4/13 ≈ 0.308.
			layerStep = height / (maxRings - 1);
		}
		float coreStrength = Math.clamp(edgeWidth, 0.0f, 1.0f);
		double cycleDuration = period;
		// The ripple shows only during the first 14% of each cycle: 0.196 s at the base period.
		double flashWindow = cycleDuration * ridgeHeight;
		matrices.method_22903();
		try {
			// Translate to the beacon's position relative to the camera, making the vertex
			// coordinates offsets from pos.
			matrices.method_22904(pos.field_1352 - camera.method_71156().field_1352,
					pos.field_1351 - camera.method_71156().field_1351,
					pos.field_1350 - camera.method_71156().field_1350);
			Matrix4f positionMatrix = matrices.method_23760().method_23761();
			class_1921 layer = RenderTypes.getGlowType(false);
			class_4588 consumer = VertexBuffers.getBuffer(layer);
			try {
				drawGlowBand(consumer, positionMatrix, ringRadius, height, wave, coreStrength,
						alpha, customColor, segments, layers, layerStep);
				drawCone(consumer, positionMatrix, ringRadius, wave, alpha * topOpacity,
						customColor, highlight, segments);
				if (progress < flashWindow) {
					drawInnerRing(consumer, positionMatrix, ringRadius, height,
							(float) (progress / flashWindow), alpha, customColor, highlight, segments);
				}
			} finally {
				// Flushed in finally so the batch ends even if drawing throws; the pop below
				// likewise keeps the stack balanced.
				VertexBuffers.endBatch(layer);
			}
		} finally {
			matrices.method_22909();
		}
	}
}
