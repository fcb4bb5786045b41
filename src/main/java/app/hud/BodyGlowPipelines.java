/*
 * Provides glow render layers derived from other render layers and manages the half-resolution
 * target they draw into. getGlowLayer builds a primary and a secondary layer per host from that
 * host's Sampler0 texture and caches them. Compiled pipelines are shared through a second cache
 * keyed by format, mode and variant. Per frame, resetFrame clears the flags, getGlowLayer marks
 * that glow layers exist, and copyDepth then fills the target's depth once. releaseIdleTarget
 * frees the target after ten seconds without use.
 */
package app.hud;

import BelriVik.Mixins.Hooks.RenderSetupAccessor;
import BelriVik.Mixins.Hooks.RenderTypeSetupAccessor;
import BelriVik.Mixins.Hooks.TextureEntryAccessor;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.DepthTestFunction;
import com.mojang.blaze3d.systems.CommandEncoder;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.OptionalDouble;
import java.util.OptionalInt;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10799;
import net.minecraft.class_12246;
import net.minecraft.class_12247;
import net.minecraft.class_1921;
import net.minecraft.class_276;
import net.minecraft.class_290;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_6367;

import org.jspecify.annotations.Nullable;

/**
 * Builds and caches the body glow layers. Each layer reuses its host layer's vertex format, mode
 * and Sampler0 texture with the {@code body_glow} shaders (the second variant with the
 * {@code SECONDARY} define) and draws into a half-resolution target that first receives a copy of
 * the main depth buffer.
 */
@Environment(EnvType.CLIENT)
public final class BodyGlowPipelines {
	/**
	 * Compared against lastUsedMillis, which ensureTarget and copyDepth refresh.
	 */
	private static final long idleTimeoutMs = 10_000L;

	// Fullscreen pass that copies the main depth buffer into the glow target's depth.
	private static final RenderPipeline bodyGlowDepthPipeline = RenderPipeline.builder()
			.withLocation(class_2960.method_60655("belrivik", "pipeline/post_depth_copy"))
			.withVertexShader(class_2960.method_60655("belrivik", "core/fullscreen"))
			.withFragmentShader(class_2960.method_60655("belrivik", "core/post_depth_copy"))
			.withSampler("DepthSampler")
			.withVertexFormat(class_290.field_60033, VertexFormat.class_5596.field_27379)
			.withDepthTestFunction(DepthTestFunction.LEQUAL_DEPTH_TEST)
			.withDepthWrite(true)
			.withColorWrite(false)
			.withoutBlend()
			.withCull(false)
			.build();

	/**
	 * The method reference reads glowTarget each time it is called, so cached layers follow a
	 * target that was recreated or released.
	 */
	private static final class_12246 glowTargetSource =
			new class_12246("belrivik_body_glow", BodyGlowPipelines::getGlowTarget);
	/**
	 * Keyed by identity; each array has layerCount slots (0 primary, 1 secondary), and a slot is
	 * null when the host has no usable Sampler0 texture.
	 */
	private static final Map<class_1921, class_1921[]> layerCache = new IdentityHashMap<>();

	private static class_6367 glowTarget;

	/**
	 * Hosts with the same format, mode and variant share one pipeline; this map is never cleared.
	 */
	private static final Map<String, RenderPipeline> pipelineCache = new HashMap<>();
	private static long lastUsedMillis;
	/**
	 * Both flags last one frame and are cleared by resetFrame.
	 */
	private static boolean hasGlowLayers;
	private static boolean depthCopied;
	private static final int layerCount = 2;

	/** Allocates or resizes the half-resolution glow target to match the main target; false while
	 * the main target or its depth texture is missing. */
	private static boolean ensureTarget() {
		class_310 minecraft = class_310.method_1551();
		class_276 main = minecraft.method_1522();
		if (main == null || main.method_30278() == null) {
			return false;
		}
		// Halved with a floor of 1, e.g. 1920x1080 gives 960x540 and a 1-pixel-wide main target
		// still gives width 1.
		int width = Math.max(1, main.field_1482 / 2);
		int height = Math.max(1, main.field_1481 / 2);
		if (glowTarget == null) {
			glowTarget = new class_6367("BelriVik body glow", width, height, true);
		} else if (glowTarget.field_1482 != width || glowTarget.field_1481 != height) {
			glowTarget.method_1234(width, height);
		}
		// Refreshing the timestamp here keeps releaseIdleTarget from freeing a target that layers
		// are still being requested for.
		lastUsedMillis = System.currentTimeMillis();
		return true;
	}

	private static @Nullable class_1921 createGlowLayer(class_1921 host, boolean surfaceCast) {
		RenderTypeSetupAccessor accessor = (RenderTypeSetupAccessor) host;
		RenderSetupAccessor state = (RenderSetupAccessor) accessor.belrivik$setup();
		// Hosts whose Sampler0 entry is not a TextureEntryAccessor fall through to the null
		// return.
		if (state.belrivik$textures().get("Sampler0") instanceof TextureEntryAccessor texture) {
			// Built from format, mode and variant only, so two hosts with different textures but
			// the same format and mode reuse one pipeline.
			String key = host.method_23031() + "|" + host.method_23033() + "|" + surfaceCast;
			RenderPipeline pipeline = pipelineCache.computeIfAbsent(key, ignored -> {
				RenderPipeline.Builder builder = RenderPipeline.builder(class_10799.field_60125)
						.withLocation(class_2960.method_60655("belrivik",
								"pipeline/body_glow" + (surfaceCast ? "_secondary" : "")))
						.withVertexShader(class_2960.method_60655("belrivik", "core/body_glow"))
						.withFragmentShader(class_2960.method_60655("belrivik", "core/body_glow"))
						.withSampler("Sampler0")
						.withVertexFormat(host.method_23031(), host.method_23033())
						.withoutBlend()
						.withDepthTestFunction(DepthTestFunction.LEQUAL_DEPTH_TEST)
						.withDepthWrite(false)
						.withCull(false);
				if (surfaceCast) builder.withShaderDefine("SECONDARY");
				return builder.build();
			});

			class_2960 atlas = texture.belrivik$location();
			class_12247 compositeState = class_12247.method_75927(pipeline)
					.method_76560("Sampler0", atlas, texture.belrivik$sampler())
					.method_75931(glowTargetSource)
					.method_75938();
			// The name carries only the variant; hosts differ through the composite state with
			// their own texture.
			return class_1921.method_75940("belrivik_body_glow"
					+ (surfaceCast ? "_secondary" : ""), compositeState);
		}

		return null;
	}

	public static @Nullable class_6367 getGlowTarget() {
		return glowTarget;
	}

	public static void copyDepth() {
		// Skipped when no glow layer was requested this frame or the copy already ran;
		// ensureTarget may allocate or resize the target first.
		if (!hasGlowLayers || depthCopied || !ensureTarget()) {
			return;
		}
		class_310 minecraft = class_310.method_1551();
		class_276 source = minecraft.method_1522();
		if (source.method_71640() == null || glowTarget.method_71640() == null) {
			return;
		}
		CommandEncoder encoder = RenderSystem.getDevice().createCommandEncoder();
		// Clearing depth to 1.0 lets the LEQUAL, depth-writing copy pass write depth at every
		// pixel it covers.
		encoder.clearColorAndDepthTextures(glowTarget.method_30277(), 0,
				glowTarget.method_30278(), 1.0);
		try (RenderPass pass = encoder.createRenderPass(() -> "BelriVik body glow depth",
				glowTarget.method_71639(), OptionalInt.empty(),
				glowTarget.method_71640(), OptionalDouble.empty())) {
			pass.setPipeline(bodyGlowDepthPipeline);
			pass.bindTexture("DepthSampler", source.method_71640(),
					RenderSystem.getSamplerCache().method_75294(FilterMode.NEAREST));
			// Draws three vertices with no vertex buffer bound.
			pass.draw(0, 3);
		}
		// Set only after the pass, so an early return above leaves hasGlow false for the frame.
		depthCopied = true;
		lastUsedMillis = System.currentTimeMillis();
	}

	public static boolean hasGlow() {
		return hasGlowLayers && depthCopied && glowTarget != null;
	}

	public static @Nullable class_1921 getGlowLayer(class_1921 host, boolean surfaceCast) {
		if (host == null) return null;
		if (!ensureTarget()) return null;

		class_1921[] layers = layerCache.get(host);
		if (layers == null) {
			// Past 512 hosts the whole layer cache is dropped and rebuilt on demand, while
			// compiled pipelines stay cached.
			if (layerCache.size() > 512) layerCache.clear();
			layers = new class_1921[layerCount];
			layers[0] = createGlowLayer(host, false);
			layers[1] = createGlowLayer(host, true);
			layerCache.put(host, layers);
		}
		// Only the primary slot counts, and the OR keeps the flag true until resetFrame.
		hasGlowLayers |= layers[0] != null;
		return layers[surfaceCast ? 1 : 0];
	}

	public static void resetFrame() {
		// Without this reset, depthCopied stays true and copyDepth never copies again.
		hasGlowLayers = false;
		depthCopied = false;
	}

	public static void releaseIdleTarget() {
		// After the target is released, getGlowTarget returns null until the next ensureTarget
		// call recreates it.
		if (glowTarget != null && System.currentTimeMillis() - lastUsedMillis >= idleTimeoutMs) {
			glowTarget.method_1238();
			glowTarget = null;
		}
	}

	private BodyGlowPipelines() {}
}
