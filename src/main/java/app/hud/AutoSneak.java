/*
 * Forces the sneak input for a set number of ticks after a qualifying hit, optionally after a
 * delay. The hit handler arms delayCountdown from delayTicks. onTick counts it down, and when it
 * reaches zero loads sneakCountdown from sneakTicks. The input handler turns sneak on while
 * sneakCountdown is positive. A delayCountdown of -1 means nothing is pending, and resetState
 * returns both counters to their idle values when the module is disabled.
 */
package app.hud;

import net.minecraft.class_1657;

public final class AutoSneak extends ToggleModule implements ClientEventHandler, InputEventListener, TickListener, HudRenderListener, ClientAccess {
    private final FloatSetting sneakTicks;
    private final Toggle groundOnly;
    private final Toggle playersOnly;
    /**
     * Ticks left in which the input handler forces sneak; 0 means no window is active.
     */
    private int sneakCountdown;
    private final FloatSetting delayTicks = new FloatSetting()
            .withDisplayName("\u0417\u0430\u0434\u0435\u0440\u0436\u043a\u0430, \u0442\u0438\u043a\u043e\u0432")
            .withValue(0.0F)
            .withMin(0.0F)
            .withMax(10.0F)
            .withStep(1.0F);
    /**
     * -1 means idle, 0 means the sneak window starts on the next tick, and a positive value counts
     * down one per tick.
     */
    private int delayCountdown;

    private void resetState() {
        this.delayCountdown = -1;
        this.sneakCountdown = 0;
    }

    @Override
    public final void onTick(TickEvent event) {
        // Clearing both counters while client.field_1724 is null stops a pending window from
        // firing later.
        if (client.field_1724 == null) {
            this.delayCountdown = -1;
            this.sneakCountdown = 0;
            return;
        }
        // The window is decremented before the delay is handled, so a window loaded this tick is
        // not shortened until the next tick; loading 6 gives six ticks with a positive count.
        if (this.sneakCountdown > 0) {
            --this.sneakCountdown;
        }
        // Example with delayTicks 2: the hit sets 2, the next two ticks bring it to 0, and the
        // tick after that loads the sneak window.
        if (this.delayCountdown == 0) {
            this.sneakCountdown = Math.round(this.sneakTicks.getValue());
            this.delayCountdown = -1;
        } else if (this.delayCountdown > 0) {
            --this.delayCountdown;
        }
    }

    public AutoSneak() {
        super(new ModuleInfo("ShiftTab", ModuleCategory.COMBAT, "\u041f\u0440\u0438\u0441\u0435\u0434\u0430\u0435\u0442 \u0430\u0432\u0442\u043e\u043c\u0430\u0442\u0438\u0447\u0435\u0441\u043a\u0438 \u0441\u0440\u0430\u0437\u0443 \u043f\u043e\u0441\u043b\u0435 \u0443\u0434\u0430\u0440\u0430."));
        this.sneakTicks = new FloatSetting()
                .withDisplayName("\u0414\u0435\u0440\u0436\u0430\u0442\u044c, \u0442\u0438\u043a\u043e\u0432")
                .withValue(6.0F)
                .withMin(1.0F)
                .withMax(20.0F)
                .withStep(1.0F);
        this.playersOnly = new Toggle()
                .withDisplayName("\u0422\u043e\u043b\u044c\u043a\u043e \u043f\u043e \u0438\u0433\u0440\u043e\u043a\u0430\u043c")
                .withToggled(true);
        this.groundOnly = new Toggle()
                .withDisplayName("\u0422\u043e\u043b\u044c\u043a\u043e \u043d\u0430 \u0437\u0435\u043c\u043b\u0435")
                .withToggled(true);
        // Set to -1 because the default of 0 would start a sneak window on the very first tick.
        this.delayCountdown = -1;
        this.addSettings(this.delayTicks, this.sneakTicks, this.playersOnly, this.groundOnly);
    }

    @Override
    public final void onEvent(HitEvent event) {
        if (client.field_1724 == null) return;
        // The hit is ignored when playersOnly is on and the target is not a class_1657, or when
        // groundOnly is on and method_24828 is false.
        if (this.playersOnly.isToggled() && !(event.getTarget() instanceof class_1657)) return;
        if (this.groundOnly.isToggled() && !client.field_1724.method_24828()) return;
        // A new hit restarts the delay but leaves any running sneak window alone.
        this.delayCountdown = Math.round(this.delayTicks.getValue());
    }

    @Override
    public final void onDisable() {
        this.resetState();
    }

    @Override
    public final void onEvent(InputEvent event) {
        // Sneak is only ever set to true, never to false, so the player's own sneak input is left
        // as it is.
        if (this.sneakCountdown > 0) event.setSneak(true);
    }
}
