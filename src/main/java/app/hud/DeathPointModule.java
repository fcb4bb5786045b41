/*
 * Saves the point where the player dies. onPlayerUpdate tracks whether the player is alive and
 * remembers the last whole-number position while alive. Either an alive-to-dead change or a new
 * death-screen object passed to onDeathScreen calls recordDeath. recordDeath can post the
 * coordinates to chat and, with GPS on, stores a marker and makes it the GpsCommand target. Later
 * alive updates run checkArrival, which drops the marker once GPS stops pointing at that same
 * object or the player comes close enough.
 */
package app.hud;

import java.awt.Color;

import net.minecraft.class_1657;

import org.joml.Vector3d;

public final class DeathPointModule
extends Module
implements KeyListener {
    private static final double ARRIVAL_RADIUS = 3.0;
    private static final Color DEFAULT_COLOR = new Color(255, 92, 92);
    private final BooleanSetting chatToggle = new BooleanSetting().withDisplayName("\u041a\u043e\u043e\u0440\u0434\u0438\u043d\u0430\u0442\u044b \u0432 \u0447\u0430\u0442").withToggled(true);
    private final BooleanSetting gpsToggle;
    private final BooleanSetting themeColorToggle;
    private final ColorSetting arrowColor;
    /**
     * This is the same object given to GpsCommand.setTarget, and checkArrival compares it by
     * reference, so an equal but different vector would not match.
     */
    private Vector3d markerPos;
    private Object lastDeathScreen;
    /**
     * cachedX, cachedY and cachedZ hold the floored position from the latest alive update.
     * hasCachedPos tells recordDeath whether any such position exists yet.
     */
    private int cachedZ;
    private int cachedX;
    private boolean hasCachedPos;
    private long lastMarkMillis;
    /**
     * Starts true in the constructor, so a player who is already dead on the first update still
     * counts as a new death.
     */
    private boolean wasAlive;
    private int cachedY;

    /**
     * Uses the theme's accent color when the theme toggle is on. Otherwise it uses the chosen
     * arrow color, or DEFAULT_COLOR when the setting returns null.
     */
    private Color resolveColor() {
        if (this.themeColorToggle.isToggled()) {
            return Client.instance.getThemeManager().currentTheme().accentColor();
        }
        Color color = this.arrowColor.getColor();
        return color == null ? DEFAULT_COLOR : color;
    }

    public final void onPlayerUpdate(class_1657 player) {
        if (player == null) {
            return;
        }
        // The player counts as alive only when method_5805 is true and method_6032 is above zero.
        // If either test fails, the player counts as dead.
        boolean isAlive = player.method_5805() && player.method_6032() > 0.0f;
        if (isAlive) {
            // Math.floor rounds toward negative infinity, so -2.5 becomes -3 and not the -2 that a
            // plain int cast would give.
            this.cachedX = (int)Math.floor(player.method_23317());
            this.cachedY = (int)Math.floor(player.method_23318());
            this.cachedZ = (int)Math.floor(player.method_23321());
            this.hasCachedPos = true;
        }
        // wasAlive is updated only after this check, so recordDeath runs once per change to dead
        // and not on every update while dead.
        if (this.wasAlive && !isAlive) {
            this.recordDeath(player);
        }
        this.wasAlive = isAlive;
        if (isAlive) {
            this.checkArrival(player);
        }
    }

    public DeathPointModule() {
        super(new ModuleInfo("DeathPoint", ModuleCategory.PLAYER, "\u0421\u043e\u0445\u0440\u0430\u043d\u044f\u0435\u0442 \u043a\u043e\u043e\u0440\u0434\u0438\u043d\u0430\u0442\u044b \u0441\u043c\u0435\u0440\u0442\u0438, \u0432\u044b\u0432\u043e\u0434\u0438\u0442 \u0438\u0445 \u0432 \u0447\u0430\u0442 \u0438 \u0441\u0442\u0430\u0432\u0438\u0442 GPS-\u043c\u0435\u0442\u043a\u0443."));
        this.gpsToggle = new BooleanSetting().withDisplayName("GPS \u0434\u043e \u0442\u043e\u0447\u043a\u0438 \u0441\u043c\u0435\u0440\u0442\u0438").withToggled(true);
        // Both anonymous settings override isEnabled. The theme toggle is enabled only while GPS
        // is on, and the color picker only while GPS is on and the theme toggle is off.
        this.themeColorToggle = new BooleanSetting(){

            @Override
            public final boolean isEnabled() {
                return DeathPointModule.this.gpsToggle.isToggled();
            }
        }.withDisplayName("\u0426\u0432\u0435\u0442 \u0442\u0435\u043c\u044b").withToggled(false);
        this.arrowColor = new ColorSetting(){

            @Override
            public final boolean isEnabled() {
                return DeathPointModule.this.gpsToggle.isToggled() && !DeathPointModule.this.themeColorToggle.isToggled();
            }
        }.withDisplayName("\u0426\u0432\u0435\u0442 \u0441\u0442\u0440\u0435\u043b\u043a\u0438").withColor(DEFAULT_COLOR);
        this.wasAlive = true;
        this.addSettings(this.chatToggle, this.gpsToggle, this.themeColorToggle, this.arrowColor);
        this.setEnabledSilently(true);
    }

    private void checkArrival(class_1657 player) {
        Vector3d marker = this.markerPos;
        if (marker == null) {
            return;
        }
        // The marker is dropped once GPS no longer points at it
        if (!GpsCommand.active || GpsCommand.target != marker) {
            this.markerPos = null;
            return;
        }
        double dx = player.method_23317() - marker.x;
        double dy = player.method_23318() - marker.y;
        double dz = player.method_23321() - marker.z;
        // Comparing the squared distance with 9 avoids a square root. Offsets of 2, 2 and 1 sum to
        // 9, which is not above 9, so the player counts as arrived.
        if (dx * dx + dy * dy + dz * dz > 9.0) {
            return;
        }
        this.markerPos = null;
        GpsCommand.clearTarget();
        if (this.chatToggle.isToggled()) {
            Chat.sendMessage("Точка смерти достигнута, метка снята");
        }
    }

    /**
     * Calls less than 750 ms apart are ignored, including those from onDeathScreen, so one death is
     * marked once.
     */
    private void recordDeath(class_1657 player) {
        long now = System.currentTimeMillis();
        if (now - this.lastMarkMillis < 750L) {
            return;
        }
        this.lastMarkMillis = now;
        // Prefers the cached last-alive position over the coordinates the player has at the update
        // that detected death.
        int x = this.hasCachedPos ? this.cachedX : (int)Math.floor(player.method_23317());
        int y = this.hasCachedPos ? this.cachedY : (int)Math.floor(player.method_23318());
        int z = this.hasCachedPos ? this.cachedZ : (int)Math.floor(player.method_23321());
        if (this.gpsToggle.isToggled()) {
            this.markerPos = new Vector3d(x, y, z);
            GpsCommand.setTarget(this.markerPos, "\u0422\u043e\u0447\u043a\u0430 \u0441\u043c\u0435\u0440\u0442\u0438", this.resolveColor());
        }
        if (this.chatToggle.isToggled()) {
            Chat.sendMessage("\u0422\u043e\u0447\u043a\u0430 \u0441\u043c\u0435\u0440\u0442\u0438: X " + x + "  Y " + y + "  Z " + z + (this.gpsToggle.isToggled() ? "  |  GPS \u0432\u043a\u043b\u044e\u0447\u0451\u043d" : ""));
        }
    }

    public final void onDeathScreen(Object screen) {
        // Records only when a non-null screen differs by reference from the last one.
        if (client.field_1724 != null && screen != null && screen != this.lastDeathScreen) {
            this.lastDeathScreen = screen;
            this.recordDeath(client.field_1724);
        }
    }
}
