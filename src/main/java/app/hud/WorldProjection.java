/*
 * Projects a world point to screen coordinates from the camera position, yaw, pitch and field of
 * view, giving x equal to Float.MAX_VALUE when the point is not in front of the camera. project
 * recomputes the trigonometric terms only when the camera state differs from the cached values,
 * except while the ZoomModule is zoomed, when it recomputes on every call and leaves the cache
 * untouched. projectRotated rotates the offset by yaw, then pitch, and applies a perspective
 * divide.
 */
package app.hud;

import BelriVik.Mixins.Access.IMixinGameRenderer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;
import net.minecraft.class_4184;
import net.minecraft.class_5611;

@Environment(EnvType.CLIENT)
public final class WorldProjection implements KeyListener {

    // cached camera state — пересчёт тригонометрии только когда камера реально сдвинулась
    private static class_243 cachedCameraPos;
    private static float cachedYaw, cachedPitch, cachedFov;

    private static double cachedCosYaw, cachedSinYaw, cachedCosPitch, cachedSinPitch, cachedTanHalfFov;

    // ленивый флаг ZoomModule — ищем один раз, а не каждый кадр через getModule()
    private static ZoomModule viewModule;

    /**
     * Caches the module after the first successful lookup; while the client or manager is missing
     * it returns false and looks again on the next call.
     */
    private static boolean isViewModuleEnabled() {
        ZoomModule module = viewModule;
        if (module == null) {
            if (Client.instance == null || Client.instance.getModuleManager() == null) return false;
            viewModule = module = Client.instance.getModuleManager().getModule(ZoomModule.class);
        }
        return module != null && module.isZoomed();
    }

    public static class_5611 project(double worldX, double worldY, double worldZ) {
        class_4184 camera = client.method_1561().field_4686;
        class_243 cameraPos = camera.method_71156();

        double dx = worldX - cameraPos.field_1352;
        double dy = worldY - cameraPos.field_1351;
        double dz = worldZ - cameraPos.field_1350;

        float yaw   = camera.method_19330();
        float pitch = camera.method_19329();
        float fov   = client.method_61966().method_60637(false);

        boolean viewModuleEnabled = isViewModuleEnabled();

        // The position is compared by reference, so a new vector object forces a recompute even
        // with equal coordinates; floats are compared by raw bits, so -0 and 0 count as different.
        if (viewModuleEnabled || cameraPos != cachedCameraPos
                || Float.floatToRawIntBits(yaw)   != Float.floatToRawIntBits(cachedYaw)
                || Float.floatToRawIntBits(pitch) != Float.floatToRawIntBits(cachedPitch)
                || Float.floatToRawIntBits(fov)   != Float.floatToRawIntBits(cachedFov)) {

            double yawRad   = Math.toRadians(-yaw);
            double pitchRad = Math.toRadians(-pitch);

            double cosYaw   = Math.cos(yawRad);
            double sinYaw   = Math.sin(yawRad);
            double cosPitch = Math.cos(pitchRad);
            double sinPitch = Math.sin(pitchRad);

            // getFov2 gives the full angle, halved here for the tangent; at 90 degrees tanHalfFov
            // is 1.
            double fovRad = Math.toRadians(
                    ((IMixinGameRenderer) client.field_1773).getFov2(camera, fov, true) / 2.0
            );
            double tanHalfFov = Math.tan(fovRad);

            // Zoomed results return before the cache is written, so the zoom angle never becomes
            // the cached state.
            if (viewModuleEnabled) {
                return projectRotated(dx, dy, dz, cosYaw, sinYaw, cosPitch, sinPitch, tanHalfFov);
            }

            cachedCameraPos = cameraPos;
            cachedYaw       = yaw;
            cachedPitch     = pitch;
            cachedFov       = fov;

            cachedCosYaw      = cosYaw;
            cachedSinYaw      = sinYaw;
            cachedCosPitch    = cosPitch;
            cachedSinPitch    = sinPitch;
            cachedTanHalfFov  = tanHalfFov;
        }

        return projectRotated(dx, dy, dz, cachedCosYaw, cachedSinYaw, cachedCosPitch, cachedSinPitch, cachedTanHalfFov);
    }

    private static class_5611 projectRotated(double dx, double dy, double dz,
                                             double cosYaw, double sinYaw,
                                             double cosPitch, double sinPitch,
                                             double tanHalfFov) {
        // Rotating about the vertical axis by yaw, then by pitch, yields depth along the view
        // direction and the vertical offset.
        double newX = dx * cosYaw - dz * sinYaw;
        double zAux = dx * sinYaw + dz * cosYaw;

        double depth = dy * sinPitch + zAux * cosPitch;
        double newY  = dy * cosPitch - zAux * sinPitch;

        float screenW  = client.method_22683().method_4486();
        float screenH  = client.method_22683().method_4502();
        float halfH    = screenH / 2.0f;

        if (depth > 0.0) {
            // Pixels per block at this depth: with screen height 540, depth 10 and tanHalfFov 1
            // the scale is 270 / 10 = 27, so newY 2 lands at y 270 − 54 = 216.
            double projectionScale = halfH / (depth * tanHalfFov);
            // The ratio of method_4489 to method_4506 has its divisor clamped to at least 1,
            // avoiding division by zero, before AspectRatioModule adjusts it.
            float aspect = AspectRatioModule.adjustForAspect(
                    (float) client.method_22683().method_4489() /
                    Math.max(1, client.method_22683().method_4506())
            );
            float screenX = (float) (-newX * projectionScale * aspect + screenW / 2.0);
            float screenY = (float) (screenH / 2.0 - newY * projectionScale);
            return new class_5611(screenX, screenY);
        }

        // Depth zero or below means the point is at or behind the camera, signalled by
        // Float.MAX_VALUE in both coordinates.
        return new class_5611(Float.MAX_VALUE, Float.MAX_VALUE);
    }
}
