/*
 * Plays a proximity sound when a tracked player newly comes within a set radius of
 * client.field_1724. Each tick it gathers the ids of qualifying players into one set, compares
 * them with the previous tick's set, then swaps the two sets so both are reused without new
 * allocation. Alerts are suppressed on the first tick after disabling, a world change, or a
 * missing player or world, so players already in range don't set it off.
 */
package app.hud;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.class_742;

public final class ProximityAlertModule extends Module implements Disableable, ClientAccess, KeyListener {
    private final FloatSetting radiusSetting = new FloatSetting()
            .withDisplayName("\u0420\u0430\u0434\u0438\u0443\u0441")
            .withValue(15f)
            .withMin(3f)
            .withMax(64f)
            .withStep(1f);
    private final FloatSetting volumeSetting = new FloatSetting()
            .withDisplayName("\u0413\u0440\u043e\u043c\u043a\u043e\u0441\u0442\u044c")
            .withValue(75f)
            .withMin(0f)
            .withMax(100f)
            .withStep(1f);

    /**
     * Ids in range on the last tick; nearbyIds is the scratch set refilled each tick.
     */
    private Set<Integer> previousIds = new HashSet<>();
    private Set<Integer> nearbyIds = new HashSet<>();
    /**
     * Compared by identity to spot a new field_1687; the weak reference keeps the old one from
     * being held by this module.
     */
    private WeakReference<Object> lastWorld = new WeakReference<>(null);
    private boolean initialized;

    public ProximityAlertModule() {
        super(new ModuleInfo("ProximityAlert", ModuleCategory.UTIL,
                "\u0418\u0437\u0434\u0430\u0451\u0442 \u0437\u0432\u0443\u043a, \u043a\u043e\u0433\u0434\u0430 \u0438\u0433\u0440\u043e\u043a \u043f\u043e\u0434\u0445\u043e\u0434\u0438\u0442 \u0431\u043b\u0438\u0436\u0435 \u0432\u044b\u0431\u0440\u0430\u043d\u043d\u043e\u0433\u043e \u0440\u0430\u0434\u0438\u0443\u0441\u0430."));
        this.addSettings(this.radiusSetting, this.volumeSetting);
    }

    /**
     * Clearing here makes the next enable start a fresh baseline instead of alerting on everyone
     * already nearby.
     */
    @Override public void onDisable() {
        this.previousIds.clear();
        this.initialized = false;
    }

    @Override public void onTick(final TickEvent event) {
        // Resets on a missing or changed world; lastWorld is updated before the early return, so
        // the next tick in that world is not reset again.
        if (client.field_1724 == null || client.field_1687 == null
                || client.field_1687 != this.lastWorld.get()) {
            this.previousIds.clear();
            this.initialized = false;
            this.lastWorld = new WeakReference<>(client.field_1687);
            if (client.field_1724 == null || client.field_1687 == null) {
                return;
            }
        }
        final Set<Integer> currentIds = this.nearbyIds;
        currentIds.clear();

        final float radius = this.radiusSetting.getValue();
        // Squared radius for comparison with method_5858; 15 gives 225, and a value equal to it
        // counts as in range.
        final double radiusSq = radius * radius;

        boolean entered = false;
        for (final class_742 other : EntityTracker.getPlayers()) {
            if (other != client.field_1724 && other.method_5805() && !(other.method_5858(client.field_1724) > radiusSq)) {
                final int id = other.method_5628();
                currentIds.add(id);
                // Only ids absent last tick count, and the flag just records that at least one
                // entered, so one sound plays however many arrive at once.
                if (this.initialized && !this.previousIds.contains(id)) {
                    entered = true;
                }
            }
        }
        // Swap: the old previous set becomes the scratch set, cleared at the start of the next
        // tick.
        this.nearbyIds = this.previousIds;
        this.previousIds = currentIds;
        if (entered) {
            MagicVisualSounds.play("proximity_alert", this.volumeSetting.getValue());
        }
        // Set after the first full pass, which only builds the baseline.
        this.initialized = true;
    }
}
