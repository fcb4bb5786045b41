/*
 * Each tick, this module can pin the world time to a chosen value, force clear, rain or thunder
 * weather, and publish a water tint colour through getAppliedWaterTint. Before forcing weather it
 * captures the world's real rain state. While that capture exists, incoming class_2668 packets
 * update the saved copy, which is written back when the weather option or the module is turned
 * off. The write-back happens only if the same world object is still loaded, which is checked
 * through a WeakReference. Time packets (class_2761) are cancelled while the time option is on,
 * and tint changes trigger method_23784 and method_3279 calls.
 */
package app.hud;

import java.awt.Color;
import java.lang.ref.WeakReference;

import net.minecraft.class_2668;
import net.minecraft.class_2761;
import net.minecraft.class_3532;

public final class WeatherModule extends Module implements PacketListener, ClientAccess, EventListener {
    public final BooleanSetting timeChangeSetting = new BooleanSetting()
            .withDisplayName("Изменить время")
            .withToggled(false);
    /**
     * Shown only while time change is on; the slider runs 1 to 40 in steps of 1, and onTick scales
     * it by 500.
     */
    public final FloatSetting timeOfDaySetting = new FloatSetting() {
        @Override
        public boolean isVisible() {
            return timeChangeSetting.isToggled();
        }
    }
            .withDisplayName("Время суток")
            .withStep(1.0F)
            .withMin(1.0F)
            .withMax(40.0F)
            .withValue(1.0F);
    public final BooleanSetting weatherSetting = new BooleanSetting()
            .withDisplayName("Погода")
            .withToggled(false);
    public final SelectorWidget weatherMode = new SelectorWidget() {
        @Override
        public boolean isVisible() {
            return weatherSetting.isToggled();
        }
    }
            .withDisplayName("Режим погоды")
            .setValueChained("Ясно")
            .setOptions("Ясно", "Дождь", "Гроза");
    public final BooleanSetting waterTintSetting = new BooleanSetting()
            .withDisplayName("Цвет воды")
            .withToggled(false);
    public final ColorSetting waterColor = new ColorSetting() {
        @Override
        public boolean isVisible() {
            return waterTintSetting.isToggled();
        }
    }
            .withDisplayName("Оттенок воды")
            .withColor(new Color(35, 175, 255));

    private boolean savedState;
    /**
     * A weak reference lets the captured world be collected after unloading; its referent starts
     * as null.
     */
    private java.lang.ref.WeakReference<Object> lastWorld = new java.lang.ref.WeakReference<>(null);

    /**
     * Written from onPacket and read on tick, so volatile keeps the writes visible if those run on
     * different threads.
     */
    private volatile boolean realRaining;
    private volatile float realRain;
    private volatile float realThunder;

    /**
     * Static so it can be read through getAppliedWaterTint without an instance; 0 means no tint.
     */
    private static volatile int appliedWaterTint = 0;

    public WeatherModule() {
        super(new ModuleInfo("BetterWorld", ModuleCategory.RENDER, "Настраивает время суток, погоду и цвет воды."));
        addSettings(
                timeChangeSetting,
                timeOfDaySetting,
                waterTintSetting,
                waterColor,
                weatherSetting,
                weatherMode
        );
    }

    @Override
    public void onTick(TickEvent event) {
        // Runs before the null check so the tint still updates or resets when no world is loaded.
        applyWaterTint();

        if (client.field_1724 == null || client.field_1687 == null) {
            return;
        }

        if (timeChangeSetting.isToggled()) {
            // The float is truncated before scaling: slider 12 gives 6000, and the range 1 to 40
            // gives 500 to 20000.
            client.field_1687.method_29089(
                    client.field_1687.method_75260(),
                    (long) timeOfDaySetting.getValue() * 500L,
                    false
            );
        }

        // The saved weather belongs to the world it was captured in
        if (savedState && client.field_1687 != lastWorld.get()) {
            // Clearing without restoring makes the next capture read the new world's weather
            // instead.
            savedState = false;
        }

        if (weatherSetting.isToggled()) {
            // Capturing only once per activation keeps the forced values from being saved as the
            // real ones.
            if (!savedState) {
                captureRealWeather();
            }
            // Cases must match the option strings exactly; "Ясно" and any other value set zero
            // levels with raining false.
            switch (weatherMode.getValue()) {
                case "Дождь" -> applyRainWeather(1.0F, 0.0F);
                case "Гроза" -> applyRainWeather(1.0F, 1.0F);
                default -> applyRainWeather(0.0F, 0.0F, false);
            }
        } else if (savedState) {
            // Restores a single time, because restoreWeather clears savedState.
            restoreWeather();
        }
    }

    @Override
    public void onDisable() {
        if (savedState) {
            restoreWeather();
        }
        // Mirrors applyWaterTint's refresh so the tint is undone immediately rather than on a
        // later tick.
        if (appliedWaterTint != 0) {
            appliedWaterTint = 0;
            if (client.field_1687 != null) client.field_1687.method_23784();
            if (client.field_1769 != null) client.field_1769.method_3279();
        }
    }

    private void captureRealWeather() {
        realRaining = client.field_1687.method_28104().method_156();
        float rain = client.field_1687.method_8430(1.0F);
        realRain = rain;
        // Thunder is stored as a ratio to rain, clamped to [0,1]: rain 0.5 and method_8478 0.4
        // give 0.8; zero rain gives 0, which avoids dividing by zero.
        realThunder = rain > 0.0F
                ? class_3532.method_15363(client.field_1687.method_8478(1.0F) / rain, 0.0F, 1.0F)
                : 0.0F;
        lastWorld = new java.lang.ref.WeakReference<>(client.field_1687);
        savedState = true;
    }

    private void restoreWeather() {
        // Cleared before the world check, so a changed world drops the capture instead of keeping
        // it.
        savedState = false;
        if (client.field_1687 == null || client.field_1687 != lastWorld.get()) {
            return;
        }
        boolean raining = realRaining;
        float rain = realRain;
        float thunder = realThunder;
        applyRainWeather(rain, thunder, raining);
    }

    private void applyRainWeather(float rainLevel, float thunderLevel) {
        // This overload always marks the world as raining, even though the clear mode uses the
        // three-argument form with false.
        applyRainWeather(rainLevel, thunderLevel, true);
    }

    private void applyRainWeather(float rainLevel, float thunderLevel, boolean raining) {
        client.field_1687.method_28104().method_157(raining);
        client.field_1687.method_8519(rainLevel);
        client.field_1687.method_8496(thunderLevel);
    }

    private void applyWaterTint() {
        int target = computeWaterTint();
        // Returning early keeps the refresh calls from running every tick when nothing has
        // changed.
        if (target == appliedWaterTint) {
            return;
        }
        appliedWaterTint = target;
        if (client.field_1687 != null) {
            client.field_1687.method_23784();
        }
        if (client.field_1769 != null) {
            client.field_1769.method_3279();
        }
    }

    private int computeWaterTint() {
        if (!isEnabled() || !waterTintSetting.isToggled()) {
            return 0;
        }
        Color color = waterColor.getColor();
        // Alpha is masked off: the default Color(35, 175, 255) gives 0x23AFFF.
        return color == null ? 0 : (color.getRGB() & 0xFFFFFF);
    }

    public static int getAppliedWaterTint() {
        return appliedWaterTint;
    }

    // Keeps the saved real weather in sync with server weather changes
    private void applyRainPacket(net.minecraft.class_2668 packet) {
        class_2668.class_5402 evt = packet.method_11491();
        // Only these four events change the saved copy, and packet values are clamped to [0,1];
        // any other event leaves it unchanged.
        if (evt == class_2668.field_25646) {
            realRaining = true;
            realRain = 0.0F;
        } else if (evt == class_2668.field_25647) {
            realRaining = false;
            realRain = 1.0F;
        } else if (evt == class_2668.field_25652) {
            realRain = class_3532.method_15363(packet.method_11492(), 0.0F, 1.0F);
        } else if (evt == class_2668.field_25653) {
            realThunder = class_3532.method_15363(packet.method_11492(), 0.0F, 1.0F);
        }
    }

    @Override
    public void onPacket(PacketEvent event) {
        // Server time updates would override the custom time of day
        if (timeChangeSetting.isToggled() && event.getPacket() instanceof net.minecraft.class_2761) {
            event.cancel();
        }
        // Packets are applied only while a capture exists, so the forced values stay in place and
        // the server's changes surface on restore.
        if (savedState && event.getPacket() instanceof net.minecraft.class_2668 rain) {
            applyRainPacket(rain);
        }
    }
}
