package app.hud;

import java.awt.Color;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.minecraft.class_11659;
import net.minecraft.class_1921;
import net.minecraft.class_1944;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4608;
import net.minecraft.class_742;
import net.minecraft.class_765;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Global cosmetic renderer — draws the visible root-anchored cosmetics of
 * every player in the world.
 */
@Environment(value = EnvType.CLIENT)
public final class CosmeticRenderer
{
	private CosmeticRenderer()
	{
	}

	// State
	// ==================== Reusable math buffers ====================

	private static final float scale = 0.9375f; // half of 1.875
	/**
	 * These static buffers are reused on every call, so render must not run on two threads at
	 * once.
	 */
	private static final Vector3f forward = new Vector3f();
	private static final Quaternionf rotation = new Quaternionf();

	// ==================== Frame orchestration ====================

	/**
	 * Renders all visible root-anchored cosmetics for every player in the world.
	 *
	 * <p>
	 * No-ops if the wardrobe module is missing or disabled, the world is not
	 * loaded, or the cosmetic atlas is not ready.
	 * </p>
	 */
	public static void render(final WorldRenderContext ctx)
	{
		// === Early-exit guards ===
		// Bail out early when the wardrobe module is missing or disabled.
		final WardrobeModule module = WardrobeModule.getInstance();
		if (module == null || !module.isEnabled())
			return;

		final class_310 mc = class_310.method_1551();
		if (mc.field_1687 == null || mc.field_1724 == null)
			return;

		// Skip rendering while the cosmetic atlas is not ready.
		if (!CosmeticAtlas.loadAtlas())
			return;

		// === Camera state (shared across all players this frame) ===
		final class_4184 camera = ctx.gameRenderer().method_19418();
		final class_243 camPos = camera.method_71156();
		// Forward is reset to (0, 0, -1) before rotation, because transform overwrites it in
		// place.
		camera.method_23767().transform(forward.set(0f, 0f, -1f));
		final float delta = mc.method_61966().method_60637(false);

		// === Shader pack detection (read once per frame) ===
		final boolean shaderPackInUse = ModCompat.isShaderPackInUse();

		// === Pre-extract loop constants from the render context ===
		// These don't change between players.
		final double renderDistance = module.getRenderDistance();
		final class_11659 commandQueue = ctx.commandQueue();
		final class_4587 matrices = ctx.matrices();

		// === Resolve the accent colour from the active theme ===
		// The theme is resolved once per frame.
		final var themeManager = Client.instance.getThemeManager();
		final ColorTheme activeTheme = themeManager.getActiveTheme();

		// Without an active theme, fall back to a fixed accent colour.
		final Color activeAccent = (activeTheme == null) ? null : activeTheme.getAccent();
		// getRGB includes the alpha byte, but the fallback constant has no alpha byte.
		final int activeAccentRgb = activeAccent == null ? 0x00AEFF : activeAccent.getRGB();

		for (final class_742 player : mc.field_1687.method_18456())
		{
			// Skip players with no root-anchored cosmetics.
			final CosmeticSet set = CosmeticAnimations.getPlayerCosmetic(player);
			if (set == null || !set.hasRoot())
				continue;

			// === Self-rendering rules ===
			// The local player seen from first person.
			final boolean isLocal = player == mc.field_1724;
			final boolean firstPerson = isLocal && !camera.method_19333()
				&& camera.method_19331() == player;

			// Skip 1st-person auras when the user setting is off.
			if (firstPerson && !module.isFirstPersonAuras())
				continue;

			// Skip removed or invisible players.
			if (player.method_31481() || player.method_5767()
				|| player.method_5756(mc.field_1724))
				continue;

			// === Distance culling ===
			// Interpolated position for this frame.
			final class_243 rawPos = player.method_30950(delta);
			final double dx = rawPos.field_1352 - camPos.field_1352;
			final double dy = rawPos.field_1351 - camPos.field_1351;
			final double dz = rawPos.field_1350 - camPos.field_1350;
			final double distSq = dx * dx + dy * dy + dz * dz;

			// Squared distances are compared so no square root is needed.
			if (distSq > renderDistance * renderDistance)
				continue;

			// Beyond 6 blocks, cull players behind the camera; closer players
			// skip this check.
			if (distSq > 6 * 6 && (dx * forward.x + (dy + 1.0) * forward.y + dz * forward.z) < 0.0)
				continue;

			// === Per-frame animation state ===
			// The first-person view uses a fixed quality; other players are
			// scaled by distance.
			final AuraState state = CosmeticAnimations.acquirePooledAuraState(player, delta);
			// The state is pooled, so looping is set for each player and reset after that player's
			// entries are drawn.
			state.looping = firstPerson;
			final float quality = firstPerson ? 1.0f : PlayerItemsLayer.getDistanceScale(distSq);


			// === Resolve lighting ===
			final class_2338 lightPos = class_2338.method_49637(rawPos.field_1352,
				rawPos.field_1351 + 0.6, rawPos.field_1350);
			final int packedLight = class_765.method_23687(
				mc.field_1687.method_8314(class_1944.field_9282, lightPos),
				mc.field_1687.method_8314(class_1944.field_9284, lightPos));

			final float yawDeg = class_3532.method_17821(delta, player.field_6220, player.field_6283);

			// === Per-player coordinate system ===
			matrices.method_22903();
			// dx, dy and dz are already relative to camPos, so the translation is relative to the
			// camera.
			matrices.method_22904(dx, dy, dz); // camera-relative offset
			matrices.method_22907(
				rotation.rotationY((float)Math.toRadians(180f - yawDeg)));
			// The fixed scale of 0.9375 is multiplied by each player's method_55693 value.
			final float muanScale = scale * player.method_55693();
			matrices.method_22905(muanScale, muanScale, muanScale);

			// === Per-entry rendering loop ===
			for (final CosmeticEntry entry : set.getEntries())
			{
				final Cosmetic c = entry.getCosmetic();
				if (c.getRenderer() != AnchorPoint.ROOT)
					continue;

				// Resolve the entry's tint against the active accent colour.
				state.tintColor = entry.getTintColor(activeAccentRgb);

				state.amplitude = 1.0f;
				// The entry's scale and intensity are multiplied by the module's size and glow
				// settings.
				state.size = entry.getScale() * module.getSizeScale();
				state.glow = entry.getIntensity() * module.getGlowPercent();
				state.quality = quality;
				final MatrixStack stack = CosmeticAnimations.acquirePooledFrame();
				stack.setQuality(quality);

				try
				{
					// Only a RuntimeException is caught. The failed entry's layers are not
					// submitted, and later entries and the matrix pop still run.
					c.build(stack, state);
				}
				catch (final RuntimeException ignored)
				{
					// Defensive — one bad cosmetic definition shouldn't nuke the frame.
					continue;
				}

				for (final GeometryBatch layer : stack.getLayers())
				{
					if (layer.isEmpty())
						continue;

					final class_1921 layerType = CosmeticLayers.getLayer(layer.context, shaderPackInUse);
					if (layerType == null)
						continue;
					commandQueue.method_73483(matrices, layerType, (vc, op) ->
					{
						MeshRenderer.renderMesh(layer, vc, op, packedLight, class_4608.field_21444, true, !shaderPackInUse);
					});
				}
			}

			state.looping = false;

			// === Pop per-player coordinate system ===

			matrices.method_22909();
		}
	}
}
