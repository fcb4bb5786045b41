/*
 * Changes how the held item is placed and animated in first person. renderArm receives a matrix
 * stack and swing progress, applies the user offset, then, for every mode except Стандарт, eases
 * the progress into a swing value that rises from 0 to 1 and back, and applies that mode's
 * translation and rotations scaled by the force setting, followed by optional extra roll and
 * continuous spin. Its return value tells the caller whether a mode animation was applied;
 * Стандарт adds only offset and extras and returns false.
 */
package app.hud;

import net.minecraft.class_1306;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_746;
import net.minecraft.class_7833;

public final class SwingAnimation extends Module {
    private static final String MODE_LABEL_1 = "Копьё";
    private static final String MODE_LABEL_2 = "Желе";

    /**
     * Option names are matched as plain strings in renderArm's switch, so any name here needs the
     * same text there; an unmatched name reaches default and returns false.
     */
    private final SelectorWidget mode = new SelectorWidget().withDisplayName("Режим").setValueChained("Взмах").setOptions("Стандарт", "Взмах", "Взмах 2", "Сдвиг", "Ломание", "Выпад", "Копьё", "Вниз", "Желе", "Тряска");
    private final BooleanSetting bothHands = new BooleanSetting().withDisplayName("Обе руки").withToggled(false);
    private final FloatSetting offsetX = createOffsetSetting("Оффсет X", 0.0f, 1.25f);
    private final FloatSetting offsetY = createOffsetSetting("Оффсет Y", -0.7f, 1.25f);
    private final FloatSetting offsetZ = createOffsetSetting("Оффсет Z", -1.5f, 0.0f);
    private final FloatSetting rotation = new FloatSetting().withDisplayName("Поворот").withValue(0.0f).withMin(-7.5f).withMax(35.0f).withStep(0.1f);
    private final FloatSetting speed = new FloatSetting().withDisplayName("Скорость").withValue(7.0f).withMin(1.0f).withMax(10.0f).withStep(0.5f);
    private final FloatSetting forceSetting = new FloatSetting().withDisplayName("Сила анимации").withValue(35.0f).withMin(5.0f).withMax(75.0f).withStep(0.5f);
    private final BooleanSetting spin360 = new BooleanSetting().withDisplayName("Предмет 360").withToggled(false);

    /**
     * The second and third arguments become min and max; every offset starts at 0, so applyOffset
     * skips its translation by default.
     */
    private static FloatSetting createOffsetSetting(String name, float defaultX, float defaultY) {
        return new FloatSetting().withDisplayName(name).withValue(0.0f).withMin(defaultX).withMax(defaultY).withStep(0.05f);
    }

    public SwingAnimation() {
        super(new ModuleInfo("SwingAnimation", ModuleCategory.RENDER, "Анимации и положение предмета от первого лица из BelriVik."));
        addSettings(mode, bothHands, offsetX, offsetY, offsetZ, rotation, speed, forceSetting, spin360);
    }

    /** @return true, если применена анимация выбранного режима. */
    public final boolean renderArm(class_4587 matrices, float swingProgress, float tickDelta, class_1306 hand) {
        String value = this.mode.getValue();
        class_746 player = class_310.method_1551().field_1724;
        // With no player every hand counts as correct; otherwise only the hand equal to
        // player.method_6068() animates unless bothHands is on.
        boolean correctHand = player == null || hand == player.method_6068();
        if (!correctHand && !bothHands.isToggled()) {
            return false;
        }

        // side mirrors x translations and side-dependent rotations: +1 for class_1306.field_6183,
        // -1 for any other hand.
        float side = hand == class_1306.field_6183 ? 1f : -1f;
        if ("Стандарт".equals(value)) {
            applyOffset(matrices, side);
            applySpinExtras(matrices);
            return false;
        }
        // Clamped to 0..1, then raised to the power 7/speed: speed 7 leaves it linear, speed 10
        // gives exponent 0.7 (progress 0.5 becomes about 0.616), speed 1 gives exponent 7 and a
        // slow start.
        float progress = Math.max(0.0f, Math.min(1.0f, swingProgress));
        progress = (float) Math.pow(progress, 7.0f / Math.max(1.0f, speed.getValue()));
        // Smoothstep easing, then sin of pi times it: smooth 0.5 gives swing 1, while 0 and 1 both
        // give swing 0.
        float smooth = progress * progress * (3.0f - 2.0f * progress);
        float swing = (float) Math.sin(smooth * Math.PI);
        // Default force 35 gives strength 1; 75 gives about 2.14 and 5 about 0.14.
        float strength = forceSetting.getValue() / 35.0f;
        // Offset goes first, so it shifts the item in the outer frame before mode rotations apply.
        applyOffset(matrices, side);

        switch (value) {
            case "Взмах" -> {
                // At swing 1 on side +1 this translates to (0.48, -0.48, -0.82).
                matrices.method_46416(side * (0.56f - swing * 0.08f), -0.52f + swing * 0.04f, -0.72f - swing * 0.10f);
                matrices.method_22907(class_7833.field_40716.rotationDegrees(side * (42.0f - swing * 18.0f * strength)));
                matrices.method_22907(class_7833.field_40718.rotationDegrees(side * (-8.0f - swing * 28.0f * strength)));
                matrices.method_22907(class_7833.field_40714.rotationDegrees(-72.0f * swing * strength));
                matrices.method_22907(class_7833.field_40716.rotationDegrees(side * -42.0f));
            }
            case "Взмах 2" -> {
                matrices.method_46416(side * 0.60f, -0.48f + swing * 0.05f, -0.78f - swing * 0.18f);
                matrices.method_22907(class_7833.field_40716.rotationDegrees(side * (32.0f + swing * 24.0f * strength)));
                matrices.method_22907(class_7833.field_40714.rotationDegrees(-58.0f * swing * strength));
                rotateYaw(matrices, side * -22.0f * swing * strength);
            }
            case "Сдвиг" -> {
                matrices.method_46416(side * (0.72f - swing * 0.12f), -0.42f, -0.92f);
                rotatePitch(matrices, side * (72.0f - swing * 52.0f * strength));
                rotateYaw(matrices, side * (-42.0f - swing * 38.0f * strength));
                rotateRoll(matrices, -88.0f);
            }
            case "Ломание" -> {
                matrices.method_46416(side * 0.62f, -0.35f + swing * 0.10f, -0.88f);
                rotatePitch(matrices, side * 42.0f);
                rotateYaw(matrices, side * -24.0f);
                rotateRoll(matrices, -72.0f - swing * 95.0f * strength);
            }
            case "Выпад" -> {
                matrices.method_46416(side * (0.72f - swing * 0.22f), -0.48f + swing * 0.04f, -0.92f - swing * 0.48f * strength);
                rotatePitch(matrices, side * (48.0f - swing * 16.0f));
                rotateRoll(matrices, -84.0f + swing * 16.0f);
                rotateYaw(matrices, side * -12.0f * swing);
            }
            case "Копьё" -> {
                matrices.method_46416(side * 0.68f, -0.44f, -0.88f - swing * 0.62f * strength);
                rotatePitch(matrices, side * 18.0f);
                rotateRoll(matrices, -92.0f);
                rotateYaw(matrices, side * 6.0f);
            }
            case "Вниз" -> {
                matrices.method_46416(side * (0.70f - swing * 0.18f), -0.34f + swing * 0.18f, -0.96f);
                rotatePitch(matrices, side * 58.0f);
                rotateYaw(matrices, side * (-8.0f + swing * 18.0f));
                rotateRoll(matrices, -98.0f - swing * 92.0f * strength);
            }
            // MODE_LABEL_2 holds the same text as the Желе option.
            case MODE_LABEL_2 -> {
                matrices.method_46416(side * 0.66f, -0.46f, -0.86f - swing * 0.16f);
                rotatePitch(matrices, side * 34.0f);
                float jelly = swing * 0.16f * strength;
                // Non-uniform squash: swing 1 and strength 1 give jelly 0.16 and scale (1.056,
                // about 0.955, 1.16).
                matrices.method_22905(1.0f + jelly * 0.35f, 1.0f - jelly * 0.28f, 1.0f + jelly);
                rotateRoll(matrices, -82.0f - swing * 18.0f);
            }
            case "Тряска" -> {
                // sin(6·pi·smooth) runs three full cycles per swing and is multiplied by swing so
                // it fades at both ends; peak is 13 degrees at strength 1.
                float shake = (float) Math.sin(smooth * Math.PI * 6.0) * swing * 13.0f * strength;
                matrices.method_46416(side * 0.68f, -0.42f, -0.92f);
                rotatePitch(matrices, side * (52.0f + shake));
                rotateYaw(matrices, side * (-16.0f - shake * 0.7f));
                rotateRoll(matrices, -92.0f + shake * 0.8f);
            }
            default -> {
                return false;
            }
        }
        // Extras come after the mode transform, so they rotate the already positioned item.
        applySpinExtras(matrices);
        return true;
    }

    private void applyOffset(class_4587 matrices, float side) {
        float x = offsetX.getValue();
        float y = offsetY.getValue();
        float z = offsetZ.getValue();
        // All-zero offsets skip the translation call.
        if (x != 0.0f || y != 0.0f || z != 0.0f) {
            matrices.method_46416(side * x, y, z);
        }
    }

    private void applySpinExtras(class_4587 matrices) {
        if (rotation.getValue() != 0.0f) {
            rotateRoll(matrices, rotation.getValue());
        }
        if (spin360.isToggled()) {
            // Wall-clock spin: milliseconds mod 3600 divided by 10 gives 0 to 359.9 degrees, one
            // full turn every 3.6 seconds, independent of swing.
            rotateRoll(matrices, (System.currentTimeMillis() % 3600L) / 10.0f);
        }
    }

    /**
     * These helpers name the three axis constants used by renderArm; Взмах and Взмах 2 call
     * method_22907 with the same constants directly.
     */
    private void rotatePitch(class_4587 matrices, float value) { matrices.method_22907(class_7833.field_40716.rotationDegrees(value)); }
    private void rotateYaw(class_4587 matrices, float value) { matrices.method_22907(class_7833.field_40718.rotationDegrees(value)); }
    private void rotateRoll(class_4587 matrices, float value) { matrices.method_22907(class_7833.field_40714.rotationDegrees(value)); }
}
