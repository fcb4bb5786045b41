package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_7833;

import org.joml.Matrix4f;

@Environment(value=EnvType.CLIENT)
public final class AnimationUtils {
    /**
     * Math.clamp throws IllegalArgumentException when min is greater than max.
     */
    public static double clamp(double value, double min, double max) {
        return Math.clamp(value, min, max);
    }

    /**
     * Takes t first, then the two endpoints.
     */
    public static double lerp(double t, double a, double b) {
        return class_3532.method_16436(t, a, b);
    }

    /**
     * Easing functions expect t in [0, 1] and map 0 to 0 and 1 to 1.
     */
    public static double easeInQuart(double t) {
        return t * t * t * t;
    }

    public static double easeOutQuart(double t) {
        return 1.0 - Math.pow(1.0 - t, 4.0);
    }

    public static double easeInSine(double t) {
        return 1.0 - Math.cos(t * Math.PI / 2.0);
    }

    public static double easeInOutSine(double t) {
        return -(Math.cos(Math.PI * t) - 1.0) / 2.0;
    }

    public static double easeInOutExpo(double t) {
        // The endpoints are special-cased because the formula alone gives about 0.00049 at 0 and
        // 0.99951 at 1.
        return t == 0.0 ? 0.0 : (t == 1.0 ? 1.0 : (t < 0.5 ? Math.pow(2.0, 20.0 * t - 10.0) / 2.0 : (2.0 - Math.pow(2.0, -20.0 * t + 10.0)) / 2.0));
    }

    public static double easeOutBack(double t) {
        // The float literal is widened, so c1 is not exactly 1.70158. The curve rises above 1, for
        // example about 1.047 at t = 0.8, before settling at 1.
        double c1 = 1.70158f;
        return 1.0 + (c1 + 1.0) * Math.pow(t - 1.0, 3.0) + c1 * Math.pow(t - 1.0, 2.0);
    }

    public static double easeInBack(double t) {
        // The curve dips below 0 near the start before reaching 1 at t = 1.
        double c1 = 1.70158f;
        return (c1 + 1.0) * t * t * t - c1 * t * t;
    }

    public static double easeInOutBack(double t) {
        double c1 = 1.70158f;
        double c2 = c1 * 1.525f;
        return t < 0.5 ? Math.pow(2.0 * t, 2.0) * ((c2 + 1.0) * 2.0 * t - c2) / 2.0 : (Math.pow(2.0 * t - 2.0, 2.0) * ((c2 + 1.0) * (t * 2.0 - 2.0) + c2) + 2.0) / 2.0;
    }

    public static double smoothStep(double t) {
        // Example: 0.25 gives 0.15625, and 0.5 stays 0.5.
        return t * t * (3.0 - 2.0 * t);
    }

    public static void scale(class_4587 matrices, double x, double y, double z) {
        // Scale factors are narrowed to float, while translate passes doubles through.
        matrices.method_22905((float)x, (float)y, (float)z);
    }

    public static void translate(class_4587 matrices, double x, double y, double z) {
        matrices.method_22904(x, y, z);
    }

    public static void translateX(class_4587 matrices, double x) {
        matrices.method_22904(x, 0.0, 0.0);
    }

    public static void translateY(class_4587 matrices, double y) {
        matrices.method_22904(0.0, y, 0.0);
    }

    public static void translateZ(class_4587 matrices, double z) {
        matrices.method_22904(0.0, 0.0, z);
    }

    public static void rotateZQuat(class_4587 matrices, double degrees) {
        // Degrees are narrowed to float before the rotation is built.
        matrices.method_22907(class_7833.field_40718.rotationDegrees((float)degrees));
    }

    public static void rotateYQuat(class_4587 matrices, double degrees) {
        matrices.method_22907(class_7833.field_40716.rotationDegrees((float)degrees));
    }

    public static void rotateXQuat(class_4587 matrices, double degrees) {
        matrices.method_22907(class_7833.field_40714.rotationDegrees((float)degrees));
    }

    public static void rotateX(class_4587 matrices, double angle, double x, double y, double z) {
        matrices.method_49278(class_7833.field_40714.rotationDegrees((float)angle), (float)x, (float)y, (float)z);
    }

    public static void rotateY(class_4587 matrices, double angle, double x, double y, double z) {
        matrices.method_49278(class_7833.field_40716.rotationDegrees((float)angle), (float)x, (float)y, (float)z);
    }

    public static void rotateZ(class_4587 matrices, double angle, double x, double y, double z) {
        matrices.method_49278(class_7833.field_40718.rotationDegrees((float)angle), (float)x, (float)y, (float)z);
    }

    public static void skew(class_4587 matrices, double xSkew, double ySkew, double zSkew) {
        // JOML's 16-float constructor is column-major. x adds xSkew to y and z, y adds ySkew to x
        // and z, and z adds zSkew to x and y.
        Matrix4f skewMatrix = new Matrix4f(1.0f, (float)xSkew, (float)xSkew, 0.0f, (float)ySkew, 1.0f, (float)ySkew, 0.0f, (float)zSkew, (float)zSkew, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f);
        // Multiplied on the right, so the skew acts on coordinates before the existing pose
        // transform.
        matrices.method_23760().method_23761().mul(skewMatrix);
    }

    private AnimationUtils() {
    }
}
