/*
 * Reconnects to the last remembered server after a disconnect, using static state shared by the
 * module instance and its static hooks: lastServer and attempts hold the target and the tries
 * spent on it, and reconnectAt holds the scheduled time. tryReconnect is meant to be polled. One
 * call arms the timer, and a later call at or past the deadline starts the connection.
 * getSecondsLeft reads the same deadline for an on-screen countdown.
 */
package app.hud;

import net.minecraft.class_310;
import net.minecraft.class_412;
import net.minecraft.class_419;
import net.minecraft.class_442;
import net.minecraft.class_500;
import net.minecraft.class_639;
import net.minecraft.class_642;

public final class AutoReconnect extends ToggleModule implements Listener, ClientAccess {
    private static class_642 lastServer;
    private final FloatSetting attemptsSetting;
    private final FloatSetting delaySetting = new FloatSetting()
            .withDisplayName("Задержка, сек")
            .withValue(5.0F)
            .withMin(1.0F)
            .withMax(60.0F)
            .withStep(1.0F);
    /**
     * Epoch milliseconds of the pending reconnect; 0 means nothing is scheduled, and every
     * cancelling exit resets it to 0.
     */
    private static long reconnectAt;
    private final Toggle showCountdown;
    private static int attempts;

    /**
     * Yields null both when the client or module manager is not ready and when the module is off,
     * so the static entry points treat both as disabled.
     */
    private static AutoReconnect getActiveModule() {
        if (Client.instance == null || Client.instance.getModuleManager() == null) {
            return null;
        }
        AutoReconnect reconnect = Client.instance.getModuleManager().getModule(AutoReconnect.class);
        return reconnect != null && reconnect.isEnabled() ? reconnect : null;
    }

    public static void setServer(class_642 server) {
        if (server == null || server.field_3761 == null) {
            return;
        }
        // The address is compared case-insensitively, so setting the same server again keeps the
        // spent attempt count instead of restoring the full budget.
        if (lastServer == null || !server.field_3761.equalsIgnoreCase(lastServer.field_3761)) {
            lastServer = server;
            attempts = 0;
        }
    }

    @Override
    public void onDisable() {
        reconnectAt = 0L;
        attempts = 0;
    }

    public AutoReconnect() {
        super(new ModuleInfo("AutoReconnect", ModuleCategory.UTIL, "Сам возвращается на сервер после разрыва связи."));
        this.attemptsSetting = new FloatSetting()
                .withDisplayName("Попыток")
                .withValue(10.0F)
                .withMin(1.0F)
                .withMax(50.0F)
                .withStep(1.0F);
        this.showCountdown = new Toggle()
                .withDisplayName("Показывать отсчёт")
                .withToggled(true);
        addSettings(this.delaySetting, this.attemptsSetting, this.showCountdown);
    }

    public static int getSecondsLeft() {
        AutoReconnect module = getActiveModule();
        if (module == null || !module.showCountdown.isToggled() || reconnectAt == 0L) {
            return -1;
        }
        // Adding 999 before dividing rounds up to whole seconds: 4001 ms left shows 5, 4000 ms
        // shows 4, and a passed deadline is clamped to 0 rather than going negative.
        return (int) Math.max(0L, (reconnectAt - System.currentTimeMillis() + 999L) / 1000L);
    }

    public static void tryReconnect(class_310 minecraft) {
        AutoReconnect module = getActiveModule();
        if (module == null) {
            reconnectAt = 0L;
            return;
        }
        class_642 current = minecraft.method_1558();
        if (current != null) {
            lastServer = current;
            attempts = 0;
            reconnectAt = 0L;
            return;
        }
        if (!(minecraft.field_1755 instanceof class_419)) {
            reconnectAt = 0L;
            return;
        }
        // The limit is the rounded value, so 10.0 allows 10 tries. After that nothing is
        // scheduled until setServer sees a new address or the module is disabled.
        if (lastServer == null || attempts >= Math.round(module.attemptsSetting.getValue())) {
            return;
        }
        long now = System.currentTimeMillis();
        // The first qualifying call only arms the timer: with a delay of 5.0 it sets the deadline
        // 5000 ms ahead.
        if (reconnectAt == 0L) {
            reconnectAt = now + (long) (module.delaySetting.getValue() * 1000.0F);
            return;
        }
        if (now < reconnectAt) {
            return;
        }
        // Clearing the deadline before connecting means a later disconnect arms a fresh delay
        // instead of firing at once.
        reconnectAt = 0L;
        attempts++;
        class_642 target = lastServer;
        class_412.method_36877(new class_500(new class_442()), minecraft, class_639.method_2950(target.field_3761), target, false, null);
    }
}
