/*
 * Applies full-screen post effects to the client's main render target: a hand glow built from a
 * depth mask, a body glow from a mask that BodyGlowPipelines supplies, colour grading and motion
 * blur. tick() measures frame time and resets per-frame helpers, and render() then runs the
 * enabled passes in a fixed order. Every pass goes through drawPass, which binds the named
 * samplers and issues one draw of three vertices. Static offscreen targets, their last-use times
 * and the motion-history flag are shared by all passes. Targets left unused for ten seconds are
 * freed, and failures caught in render() are counted for getErrorStatus().
 */
package app.hud;

import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.DepthTestFunction;
import com.mojang.blaze3d.systems.CommandEncoder;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.OptionalInt;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10789;
import net.minecraft.class_276;
import net.minecraft.class_290;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_6367;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

/**
 * Пост-обработка кадра: свечение руки и тела, цветокоррекция и размытие движения.
 */
@Environment(EnvType.CLIENT)
public final class PostProcessor {
	/**
	 * drawPass binds as many views as there are names here, so each array's length must match the
	 * number of views passed with it.
	 */
	private static final String[] singleSampler = { "Sampler0" };
	private static final String[] motionSamplers = { "Sampler0", "Sampler1" };

	/**
	 * Each pipeline pairs the shared fullscreen vertex shader with fragment shader core/<name>.
	 * Only the glow pipeline blends (additively); the others overwrite their target.
	 */
	private static final RenderPipeline maskPipeline = buildPipeline(
		"post_mask", null, "DepthSampler");
	private static final RenderPipeline glowPipeline = buildPipeline(
		"post_glow", BlendFunction.ADDITIVE, "Sampler0", "Sampler1", "Sampler2");
	private static final RenderPipeline colorPipeline = buildPipeline(
		"post_color", null, "Sampler0");
	private static final RenderPipeline motionPipeline = buildPipeline(
		"post_motion", null, "Sampler0", "Sampler1");
	private static final RenderPipeline copyPipeline = buildPipeline(
		"post_copy", null, "Sampler0");

	/**
	 * A target untouched for longer than this is destroyed by releaseStaleTargets and recreated by
	 * ensureTarget on its next use.
	 */
	private static final long TARGET_TIMEOUT_MS = 10000L;

	private static final BlurChain handBloom = new BlurChain();
	private static final Matrix4f identityMatrix = new Matrix4f();
	private static class_6367 frameCopy;
	private static long frameCopyTime;
	private static class_6367 motionHistory;
	private static long motionHistoryTime;
	/**
	 * True only while motionHistory holds a previous output frame. Every path that breaks that
	 * chain clears it, so the next blur frame reseeds the history instead of blending with a stale
	 * image.
	 */
	private static boolean motionHistoryReady;
	private static class_6367 handMask;
	private static long handMaskTime;

	/**
	 * Looked up once by initModules; a null bloomModule means the lookup has not happened yet.
	 */
	private static ShaderHands bloomModule;
	private static BodyGlowModule aberrationModule;
	private static final BlurChain aberrationChain = new BlurChain();
	private static SaturationColorModule saturationModule;
	private static MotionBlurModule motionBlurModule;
	private static int errorCount;
	private static String lastError = "";

	private static final Vector3f zeroVector = new Vector3f();
	private static final Vector4f unitColor = new Vector4f(1f);

	private static long lastFrameNanos;
	/**
	 * Stays at 1/60 s until tick has seen two frames.
	 */
	private static float frameDelta = 1f / 60f;

	private PostProcessor() {
	}

	/**
	 * For path "post_glow" the location is belrivik:pipeline/post_glow and the fragment shader is
	 * belrivik:core/post_glow. Depth test, depth write and culling are off. With a blend function,
	 * colour is written but alpha is not.
	 */
	private static RenderPipeline buildPipeline(String path, BlendFunction blend, String... samplers) {
		RenderPipeline.Builder builder = RenderPipeline.builder()
			.withLocation(class_2960.method_60655("belrivik", "pipeline/" + path))
			.withVertexShader(class_2960.method_60655("belrivik", "core/fullscreen"))
			.withFragmentShader(class_2960.method_60655("belrivik", "core/" + path))
			.withUniform("DynamicTransforms", class_10789.field_60031)
			.withVertexFormat(class_290.field_60033, VertexFormat.class_5596.field_27379)
			.withDepthTestFunction(DepthTestFunction.NO_DEPTH_TEST)
			.withDepthWrite(false)
			.withCull(false);

		for (String sampler : samplers) {
			builder.withSampler(sampler);
		}

		if (blend == null) {
			builder.withoutBlend();
		} else {
			builder.withBlend(blend).withColorWrite(true, false);
		}

		return builder.build();
	}

	/**
	 * The first call only records the time. drawMotionBlur reads whatever frameDelta the latest
	 * call left.
	 */
	public static void tick() {
		long now = System.nanoTime();
		if (lastFrameNanos != 0L) {
			float dt = (now - lastFrameNanos) / 1_000_000_000f;
			// A 33 ms frame gives 0.033, while a 2 s stall is clamped to 0.25, so one hitch cannot
			// drive the blur exponent to an extreme.
			frameDelta = Math.max(0.0005f, Math.min(0.25f, dt));
		}

		lastFrameNanos = now;
		RenderSuppressor.reset();
		BodyGlowPipelines.resetFrame();
	}

	public static float getFrameDelta() {
		return frameDelta;
	}

	/**
	 * Returns null while no pass has failed; otherwise the failure count and the last exception's
	 * class and message.
	 */
	public static String getErrorStatus() {
		if (errorCount == 0) {
			return null;
		}

		return errorCount + " отказ(ов), последний - " + lastError;
	}

	public static void render() {
		if (Client.instance == null || Client.instance.getModuleManager() == null) {
			return;
		}

		initModules();
		class_310 client = class_310.method_1551();
		class_276 mainFramebuffer = client.method_1522();

		if (mainFramebuffer == null || mainFramebuffer.method_30277() == null) {
			return;
		}

		// Пока активен контроллер, пост-эффекты не рисуются.
		if (ModuleOverrides.isControllerActive()) {
			motionHistoryReady = false;
			releaseStaleTargets();
			return;
		}

		try {
			CommandEncoder encoder = RenderSystem.getDevice().createCommandEncoder();
			// When a shader pack is reported, both glow passes are skipped; grading and motion
			// blur still run.
			boolean optimizedIgnores = ModCompat.isShaderPackInUse();

			if (bloomModule != null && bloomModule.isGlowActive() && !optimizedIgnores) {
				drawHandMask(encoder, mainFramebuffer, client);
			}

			if (aberrationModule != null && aberrationModule.isEnabled() && BodyGlowPipelines.hasGlow() && !optimizedIgnores) {
				drawAberration(encoder, mainFramebuffer, client);
			}

			boolean needsColorGrade = saturationModule != null && saturationModule.isEnabled();

			// The motion-blur path does its own grading, so copyAndGrade runs here only when blur
			// is off.
			if (motionBlurModule != null && motionBlurModule.isEnabled()) {
				drawMotionBlur(encoder, mainFramebuffer, needsColorGrade);
			} else {
				motionHistoryReady = false;
				if (needsColorGrade) {
					copyAndGrade(encoder, mainFramebuffer);
				}
			}
		} catch (RuntimeException exception) {
			// A failed frame leaves the history unreliable, so the next blur frame reseeds it.
			motionHistoryReady = false;
			errorCount++;
			String message = exception.getMessage();
			lastError = exception.getClass().getSimpleName() + (message == null ? "" : ": " + message);
		}

		// Runs after failures too, so idle targets are still freed.
		releaseStaleTargets();
	}

	/**
	 * If the ShaderHands lookup returns null, all four lookups repeat on every frame.
	 */
	private static void initModules() {
		if (bloomModule != null) {
			return;
		}
		bloomModule = Client.instance.getModuleManager().getModule(ShaderHands.class);
		aberrationModule = Client.instance.getModuleManager().getModule(BodyGlowModule.class);
		saturationModule = Client.instance.getModuleManager().getModule(SaturationColorModule.class);
		motionBlurModule = Client.instance.getModuleManager().getModule(MotionBlurModule.class);
	}

	// ───── пасы ─────────────────────────────────────────────────────────────

	private static void drawHandMask(CommandEncoder encoder, class_276 framebuffer, class_310 client) {
		// The depth view from method_71640 is sampled as DepthSampler, so without it there is no
		// mask to build.
		if (framebuffer.method_71640() == null) {
			return;
		}

		if (!client.field_1690.method_31044().method_31034() || client.field_1690.field_1842) {
			return;
		}

		int width = framebuffer.field_1482;
		int height = framebuffer.field_1481;
		// The mask always matches the main target's size; ensureTarget resizes it when the window
		// changes.
		handMask = ensureTarget(handMask, "BelriVik hand mask", width, height);
		handMaskTime = System.currentTimeMillis();

		drawPass(
			encoder,
			maskPipeline,
			handMask.method_71639(),
			RenderSystem.getDynamicUniforms().method_71106(identityMatrix, new Vector4f(), zeroVector, identityMatrix),
			FilterMode.NEAREST,
			new String[] { "DepthSampler" },
			framebuffer.method_71640()
		);

		// The radius scales with target height: size 10 at 720 px gives 10 * 720 / 1080 ≈ 6.67. A
		// rim colour of 0 zeroes the rim term, and the white-rim flag travels in the offsetX slot.
		drawBloom(
			encoder,
			framebuffer,
			handBloom,
			handMask.method_71639(),
			width,
			height,
			bloomModule.getGlowSize() * height / 1080f,
			bloomModule.getThemeGlowArgb(),
			bloomModule.getGlowStrength(),
			0,
			0f,
			bloomModule.isWhiteRim() ? 1f : 0f,
			0f
		);
	}

	// Свечение по маске тела, подготовленной BodyGlowPipelines.
	private static void drawAberration(CommandEncoder encoder, class_276 framebuffer, class_310 client) {
		// Does nothing until BodyGlowPipelines has produced a target this frame.
		class_6367 mask = BodyGlowPipelines.getGlowTarget();
		if (mask == null) {
			return;
		}

		drawBloom(
			encoder,
			framebuffer,
			aberrationChain,
			mask.method_71639(),
			mask.field_1482,
			mask.field_1481,
			aberrationModule.getGlowSize() * mask.field_1481 / 1080f,
			aberrationModule.getGlowColor(),
			aberrationModule.getGlowIntensity(),
			aberrationModule.getFriendColor(),
			aberrationModule.getGlowIntensity(),
			0.35f,
			0f
		);
	}

	/**
	 * The top byte is ignored: for 0xFF8040, red 1.0, green 0x80/255 ≈ 0.502 and blue 0x40/255 ≈
	 * 0.251.
	 */
	private static float extractRed(int color) {
		return ((color >> 16) & 0xFF) / 255f;
	}

	private static float extractGreen(int color) {
		return ((color >> 8) & 0xFF) / 255f;
	}

	private static float extractBlue(int color) {
		return (color & 0xFF) / 255f;
	}

	/**
	 * The frame is copied to frameCopy first, so the colour pass reads a different texture from
	 * the one it writes.
	 */
	private static void copyAndGrade(CommandEncoder encoder, class_276 framebuffer) {
		renderFrameCopy(encoder, framebuffer);
		drawColorGrade(encoder, frameCopy.method_71639(), framebuffer.method_71639());
	}

	private static void renderFrameCopy(CommandEncoder encoder, class_276 framebuffer) {
		ensureFrameCopy(framebuffer);
		drawCopy(encoder, framebuffer.method_71639(), frameCopy.method_71639());
	}

	private static void drawColorGrade(CommandEncoder encoder, GpuTextureView source, GpuTextureView target) {
		Vector4f params = new Vector4f(
			saturationModule.getSaturation(),
			saturationModule.getContrast(),
			saturationModule.getBrightness(),
			saturationModule.getVibrance()
		);
		GpuBufferSlice uniforms = createUniforms(identityMatrix, params, zeroVector);
		drawPass(encoder, colorPipeline, target, uniforms, FilterMode.NEAREST, singleSampler, source);
	}

	/**
	 * A reset or resize seeds the history with the current (graded) frame and returns without
	 * blending. Otherwise the current frame goes to frameCopy, the blend of frameCopy and the
	 * history is drawn into the main target, and that result becomes the next history.
	 */
	private static void drawMotionBlur(CommandEncoder encoder, class_276 framebuffer, boolean needsColorGrade) {
		int width = framebuffer.field_1482;
		int height = framebuffer.field_1481;
		boolean changed = motionHistory == null || motionHistory.field_1482 != width || motionHistory.field_1481 != height;
		motionHistory = ensureTarget(motionHistory, "BelriVik motion history", width, height);
		motionHistoryTime = System.currentTimeMillis();

		if (changed || !motionHistoryReady) {
			if (needsColorGrade) {
				copyAndGrade(encoder, framebuffer);
			}
			drawCopy(encoder, framebuffer.method_71639(), motionHistory.method_71639());
			motionHistoryReady = true;
			return;
		}

		ensureFrameCopy(framebuffer);
		// With equal formats, grading writes straight into frameCopy and one pass is saved.
		// Otherwise the main target is graded in place and then copied, giving frameCopy the same
		// graded image.
		if (needsColorGrade && framebuffer.method_30277().getFormat() == frameCopy.method_30277().getFormat()) {
			// Форматы совпадают: цветокоррекция пишет кадр сразу в frameCopy.
			drawColorGrade(encoder, framebuffer.method_71639(), frameCopy.method_71639());
		} else {
			if (needsColorGrade) {
				copyAndGrade(encoder, framebuffer);
			}
			renderFrameCopy(encoder, framebuffer);
		}

		// The exponent keeps the per-second fade steady across frame rates. Strength 0.9 at 30 fps
		// (frameDelta 1/30) gives 0.9² = 0.81, and at 60 fps it stays 0.9. The 0.97 cap keeps old
		// frames fading out.
		float strength = (float) Math.pow(Math.max(0f, Math.min(0.97f, motionBlurModule.getStrength())), frameDelta * 60f);
		GpuBufferSlice uniforms = createUniforms(identityMatrix, new Vector4f(strength, 0f, 0f, 0f), zeroVector);
		drawPass(
			encoder,
			motionPipeline,
			framebuffer.method_71639(),
			uniforms,
			FilterMode.NEAREST,
			motionSamplers,
			frameCopy.method_71639(),
			motionHistory.method_71639()
		);
		// Copying the blended output back makes the history accumulate over frames.
		drawCopy(encoder, framebuffer.method_71639(), motionHistory.method_71639());
	}

	// Размывает маску и смешивает два соседних уровня размытия поверх кадра.
	private static void drawBloom(
		CommandEncoder encoder,
		class_276 target,
		BlurChain chain,
		GpuTextureView sourceMask,
		int maskWidth,
		int maskHeight,
		float glowRadius,
		int color,
		float intensity,
		int rimColor,
		float rimIntensity,
		float offsetX,
		float offsetY
	) {
		// Level 2.4 renders the chain up to level 3 and samples levels 2 and 3. The 0.4 fraction
		// reaches the shader as the offset vector's x, with offsetX and offsetY after it. If
		// either blur view is missing, nothing is drawn.
		float clampedRadius = Math.max(1f, glowRadius);
		float level = BlurChain.levelForScale(clampedRadius);
		int lowerLevel = (int) Math.floor(level);
		int upperLevel = BlurChain.clampLevel(lowerLevel + 1);

		chain.render(encoder, sourceMask, maskWidth, maskHeight, upperLevel, 1f, 1f);

		GpuTextureView lowerBlur = chain.getBlurView(lowerLevel);
		GpuTextureView upperBlur = chain.getBlurView(lowerLevel + 1);
		if (lowerBlur == null || upperBlur == null) {
			return;
		}

		// The rim colour's RGB goes in m00–m02 and its intensity in m03, which is forced to 0 when
		// rimColor is 0.
		Matrix4f colorModulator = new Matrix4f().zero();
		colorModulator.m00(((rimColor >> 16) & 0xFF) / 255f)
			.m01(((rimColor >> 8) & 0xFF) / 255f)
			.m02((rimColor & 0xFF) / 255f)
			.m03(rimColor == 0 ? 0f : rimIntensity);

		GpuBufferSlice uniforms = createUniforms(
			colorModulator,
			new Vector4f(extractRed(color), extractGreen(color), extractBlue(color), intensity),
			new Vector3f(level - lowerLevel, offsetX, offsetY)
		);
		drawPass(
			encoder,
			glowPipeline,
			target.method_71639(),
			uniforms,
			FilterMode.LINEAR,
			new String[] { "Sampler0", "Sampler1", "Sampler2" },
			lowerBlur,
			upperBlur,
			sourceMask
		);
	}

	/**
	 * The unit colour and identity matrix carry no tint into the copy shader.
	 */
	private static void drawCopy(CommandEncoder encoder, GpuTextureView source, GpuTextureView target) {
		drawPass(encoder, copyPipeline, target, createUniforms(identityMatrix, unitColor, zeroVector), FilterMode.NEAREST, singleSampler, source);
	}

	// ———— мелкое -————————————————————————————————————————————————————————

	private static void ensureFrameCopy(class_276 framebuffer) {
		frameCopy = ensureTarget(frameCopy, "BelriVik frame copy", framebuffer.field_1482, framebuffer.field_1481);
		frameCopyTime = System.currentTimeMillis();
	}

	/**
	 * Returns a new target when given null and resizes a mismatched one in place. Callers must
	 * store the returned reference.
	 */
	private static class_6367 ensureTarget(class_6367 target, String name, int width, int height) {
		if (target == null) {
			return new class_6367(name, width, height, false);
		}

		if (target.field_1482 != width || target.field_1481 != height) {
			target.method_1234(width, height);
		}

		return target;
	}

	/**
	 * Each stale target is destroyed through method_1238 and nulled. Dropping motionHistory also
	 * clears the ready flag, so its replacement is reseeded rather than blended.
	 */
	private static void releaseStaleTargets() {
		long now = System.currentTimeMillis();

		if (frameCopy != null && now - frameCopyTime > TARGET_TIMEOUT_MS) {
			frameCopy.method_1238();
			frameCopy = null;
		}

		if (motionHistory != null && now - motionHistoryTime > TARGET_TIMEOUT_MS) {
			motionHistory.method_1238();
			motionHistory = null;
			motionHistoryReady = false;
		}

		if (handMask != null && now - handMaskTime > TARGET_TIMEOUT_MS) {
			handMask.method_1238();
			handMask = null;
		}

		handBloom.releaseIfIdle();
		aberrationChain.releaseIfIdle();
		BodyGlowPipelines.releaseIdleTarget();
	}

	/**
	 * The fourth matrix slot is always the identity; only the first three arguments differ between
	 * passes.
	 */
	private static GpuBufferSlice createUniforms(Matrix4f colorModulator, Vector4f outputParams, Vector3f offset) {
		return RenderSystem.getDynamicUniforms().method_71106(colorModulator, outputParams, offset, identityMatrix);
	}

	/**
	 * Binds samplerNames[i] to samplerViews[i] for each name, so samplerViews needs at least that
	 * many entries. Try-with-resources closes the pass even when binding or drawing throws.
	 */
	private static void drawPass(
		CommandEncoder encoder,
		RenderPipeline pipeline,
		GpuTextureView target,
		GpuBufferSlice uniforms,
		FilterMode filterMode,
		String[] samplerNames,
		GpuTextureView... samplerViews
	) {
		try (RenderPass pass = encoder.createRenderPass(() -> "BelriVik post", target, OptionalInt.empty())) {
			pass.setPipeline(pipeline);
			pass.setUniform("DynamicTransforms", uniforms);

			for (int i = 0; i < samplerNames.length; i++) {
				pass.bindTexture(
					samplerNames[i],
					samplerViews[i],
					RenderSystem.getSamplerCache().method_75294(filterMode)
				);
			}

			pass.draw(0, 3);
		}
	}
}
