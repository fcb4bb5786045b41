/*
 * Zooms while a bound key or mouse button is held. onTick and onKey set a target level of either 1
 * or the zoomStepSetting value, and getZoomFactor moves currentZoom toward it, smoothly or at
 * once. Scrolling while zooming changes the stored level and the target together. currentZoom,
 * targetZoom and lastUpdateNanos are shared between these calls. Each getZoomFactor call advances
 * lastUpdateNanos, so each smoothing step depends on the time since the previous call.
 */
package app.hud;

import net.minecraft.class_3675;

import org.lwjgl.glfw.GLFW;

public final class ZoomModule extends ToggleModule implements ScrollListener, ClientAccess, Disableable, KeyListener {

    private final Toggle smoothSetting;
    private boolean zooming;
    private float targetZoom;
    private final IntSetting zoomKeySetting = new IntSetting().withDisplayName("Клавиша приближения").withIntValue(67);
    private final FloatSetting smoothSpeedSetting;
    private float currentZoom;
    private final FloatSetting zoomStepSetting = new FloatSetting().withDisplayName("Степень приближения").withValue(3.0F).withMin(1.5F).withMax(10.0F).withStep(0.5F);
    /**
     * Time of the last getZoomFactor step, which starts the next elapsed interval.
     */
    private long lastUpdateNanos;

    public final boolean isZoomInEffect() {
        // The 1.002 threshold matches the 0.002 snap in getZoomFactor, so this stays true until
        // the level has settled back to 1.
        return this.isEnabled() && (this.zooming || this.currentZoom > 1.002F);
    }

    @Override
    public final void onTick(TickEvent tickEvent) {
        // Polls the key each tick but writes state only when it changes, so the target is not
        // reset every tick.
        boolean d = client.field_1755 == null && isZoomKeyDown();
        if (d == this.zooming) {
            return;
        }
        this.zooming = d;
        // The target comes from zoomStepSetting, 3.0 by default.
        this.targetZoom = d ? (float)this.zoomStepSetting.getValue() : 1.0F;
    }

    private boolean isZoomKeyDown() {
        int n = this.zoomKeySetting.getIntValue();
        if (n > 0 && client.method_22683() != null) {
            long h = client.method_22683().method_4490();
            // codes from 1330 up stand for mouse buttons
            if (n >= 1330) {
                return GLFW.glfwGetMouseButton(h, n - 1330) == 1;
            }
            return class_3675.method_15987(client.method_22683(), n);
        }
        return false;
    }

    public ZoomModule() {
        super(new ModuleInfo("Zoom", ModuleCategory.MOVEMENT, "Приближает камеру, пока удерживается назначенная клавиша."));
        this.smoothSetting = new Toggle().withDisplayName("Плавное приближение").withToggled(true);
        this.smoothSpeedSetting = new FloatSetting() {
            @Override
            public final boolean isVisible() {
                return ZoomModule.this.smoothSetting.isToggled();
            }
        }.withDisplayName("Скорость плавности").withValue(0.5F).withMin(0.1F).withMax(1.0F).withStep(0.1F);
        this.currentZoom = 1.0F;
        this.targetZoom = 1.0F;
        this.lastUpdateNanos = System.nanoTime();
        this.addSettings(this.zoomKeySetting, this.zoomStepSetting, this.smoothSetting, this.smoothSpeedSetting);
    }

    @Override
    public final void onKey(KeyEvent keyEvent) {
        // getKey() is compared with the bound key code. A getAction() of 1 starts
        // zooming, 0 stops it, and any other value leaves the state as it is.
        if (client.field_1755 != null || this.zoomKeySetting.getIntValue() <= 0 || keyEvent.getKey() != this.zoomKeySetting.getIntValue()) {
            return;
        }
        if (keyEvent.getAction() == 1) {
            this.zooming = true;
            this.targetZoom = (float)this.zoomStepSetting.getValue();
            return;
        }
        if (keyEvent.getAction() == 0) {
            this.zooming = false;
            this.targetZoom = 1.0F;
        }
    }

    @Override
    public final void onDisable() {
        // Resets levels and the clock so that re-enabling starts unzoomed and the first step does
        // not count the disabled time.
        this.zooming = false;
        this.targetZoom = 1.0F;
        this.currentZoom = 1.0F;
        this.lastUpdateNanos = System.nanoTime();
    }

    public final boolean isZoomed() {
        return this.isEnabled() && this.zooming;
    }

    public final float getZoomFactor() {
        if (!this.isEnabled()) {
            return 1.0F;
        }
        if (this.smoothSetting.isToggled()) {
            long l = System.nanoTime();
            // Elapsed seconds since the last call, capped at 0.08 so a long gap cannot jump the
            // level.
            float f2 = Math.min(0.08f, (float)(l - this.lastUpdateNanos) / 1.0E9f);
            this.lastUpdateNanos = l;
            // The rate is 3 + speed * 16, which is 11 at the default speed of 0.5. With 0.05 s
            // elapsed, f = 1 - e^-0.55 ≈ 0.42, so moving from 1 toward 3 gives about 1.85.
            float f = 1.0F - (float)Math.exp(-(3.0F + this.smoothSpeedSetting.getValue() * 16.0F) * Math.max(0.0F, f2));
            this.currentZoom += (this.targetZoom - this.currentZoom) * f;
            // Snapping once within 0.002 lets the approach actually end instead of shrinking
            // forever.
            if (Math.abs(this.targetZoom - this.currentZoom) < 0.002f) {
                this.currentZoom = this.targetZoom;
            }
        } else {
            this.currentZoom = this.targetZoom;
            // Keeps the clock current, so switching smoothing back on does not start from a stale
            // time.
            this.lastUpdateNanos = System.nanoTime();
        }
        // The returned factor is never below 1.
        return Math.max(1.0F, this.currentZoom);
    }

    public final boolean onScroll(double d) {
        // Returns false, leaving the scroll unhandled, when disabled, not zooming or given a zero
        // delta. Otherwise it returns true, even when clamping leaves the value unchanged.
        if (!this.isEnabled() || !this.zooming || d == 0.0) {
            return false;
        }
        // The step comes from getStep, with 0.5 used when it is not positive. The new level is
        // clamped between getMin and getMax. With the defaults, 3.0 scrolled up gives 3.5, capped
        // at 10 and floored at 1.5.
        float f = (float)this.zoomStepSetting.getStep();
        if (f <= 0.0f) {
            f = 0.5f;
        }
        float f2 = (float)this.zoomStepSetting.getValue();
        float f3 = Math.max((float)this.zoomStepSetting.getMin(), Math.min((float)this.zoomStepSetting.getMax(), f2 + (d > 0.0 ? f : -f)));
        if (f3 == this.zoomStepSetting.getValue()) {
            return true;
        }
        this.zoomStepSetting.setValue(f3);
        // The target is updated too, so the new level takes effect while the key is still held.
        this.targetZoom = f3;
        return true;
    }
}
