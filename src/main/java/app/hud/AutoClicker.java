package app.hud;

import BelriVik.Mixins.Access.IMinecraftClientMixin;

import java.util.Random;

import net.minecraft.class_1799;
import net.minecraft.class_3489;

public final class AutoClicker extends Module implements Disableable, ClientAccess, KeyListener {
    private static final String leftClickMode = "ЛКМ",
            rightClickMode = "ПКМ",
            bothClickMode = "Обе";
    private static final long MAX_IDLE_GAP_MILLIS = 250L;
    private static final int maxClicksPerTick = 3;

    private final Random random = new Random();
    private final SelectorWidget clickModeSetting = new SelectorWidget()
            .withDisplayName("Кнопка")
            .setValueChained(leftClickMode)
            .setOptions(leftClickMode, rightClickMode, bothClickMode);

    private final FloatSetting cpsSlider = new FloatSetting()
            .withDisplayName("CPS")
            .withValue(11)
            .withMin(1)
            .withMax(30)
            .withStep(0.5f);

    private final FloatSetting spreadSlider = new FloatSetting()
            .withDisplayName("Разброс, %")
            .withValue(18)
            .withMin(0)
            .withMax(60)
            .withStep(1);

    private final BooleanSetting onlyWhileHoldingToggle = new BooleanSetting()
            .withDisplayName("Только с зажатой кнопкой")
            .withToggled(true);

    private final BooleanSetting onlyWithWeaponToggle = new BooleanSetting()
            .withDisplayName("Только с оружием")
            .withToggled(false);

    private final BooleanSetting glitchToggle = new BooleanSetting()
            .withDisplayName("Сбои темпа")
            .withToggled(true);

    private final FloatSetting glitchChanceSlider = new FloatSetting() {
        @Override
        public final boolean isVisible() {
            return AutoClicker.this.glitchToggle.isToggled();
        }
    }.withDisplayName("Частота сбоев, %")
            .withValue(6)
            .withMin(1)
            .withMax(30)
            .withStep(1);

    private long leftClickTime;
    private long rightClickTime;

    private static boolean isWeapon(class_1799 stack) {
        return stack != null && (stack.method_31573(class_3489.field_42611) || stack.method_31573(class_3489.field_42612));
    }

    // Delay derived from the CPS value, randomly varied by the spread percentage
    private long nextClickDelay() {
        float cps = Math.max(1f, cpsSlider.getValue());
        float spread = spreadSlider.getValue() / 100f;
        double noise = spread == 0f ? 0d : Math.max(-spread, Math.min(spread, random.nextGaussian() * spread / 2d));
        return (long) (1000f / Math.max(1f, cps * (1f + (float) noise)));
    }

    private boolean shouldGlitch() {
        return glitchToggle.isToggled() && random.nextFloat() * 100f < glitchChanceSlider.getValue();
    }

    @Override
    public final void onTick(TickEvent event) {
        if (client.field_1724 == null || client.field_1687 == null)
            return;
        if (client.field_1755 != null)
            return;

        if (onlyWithWeaponToggle.isToggled() && !isWeapon(client.field_1724.method_6047()))
            return;

        String mode = clickModeSetting.getValue();
        long now = System.currentTimeMillis();

        if (client.field_1724.method_6115()) {
            leftClickTime = now;
            rightClickTime = now;
            return;
        }

        if (leftClickMode.equals(mode) || bothClickMode.equals(mode)) {
            leftClickTime = performClicks(leftClickTime, now, client.field_1690.field_1886.method_1434(), true);
        }
        if (rightClickMode.equals(mode) || bothClickMode.equals(mode)) {
            rightClickTime = performClicks(rightClickTime, now, client.field_1690.field_1904.method_1434(), false);
        }
    }

    // Catches up on due clicks, at most maxClicksPerTick per call; a glitch skips one click slot
    private long performClicks(long lastClick, long now, boolean pressed, boolean leftButton) {
        if (onlyWhileHoldingToggle.isToggled() && !pressed) {
            return now;
        }

        if (lastClick == 0L || now - lastClick > MAX_IDLE_GAP_MILLIS) {
            lastClick = now;
        }

        int clicks = 0;
        while (now >= lastClick && clicks < maxClicksPerTick) {
            if (shouldGlitch()) {
                lastClick += nextClickDelay();
                continue;
            }

            if (leftButton) {
                ((IMinecraftClientMixin) client).mouseClick();
            } else {
                ((IMinecraftClientMixin) client).useClick();
            }

            lastClick += nextClickDelay();
            clicks++;
        }
        return lastClick;
    }

    @Override
    public final void onDisable() {
        leftClickTime = 0L;
        rightClickTime = 0L;
    }

    public AutoClicker() {
        super(new ModuleInfo("TapeMouse", ModuleCategory.COMBAT, "Повторяет клик мыши с выбранной частотой."));
        addSettings(clickModeSetting, cpsSlider, spreadSlider, onlyWhileHoldingToggle, onlyWithWeaponToggle, glitchToggle, glitchChanceSlider);
    }
}
