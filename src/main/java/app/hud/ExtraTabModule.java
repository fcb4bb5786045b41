/*
 * Holds the settings of a player-list module and runs a time-based fade that lets the list appear
 * and disappear smoothly. The grid size is players per column times columns, and getMaxPlayers
 * caps the configured maximum by that grid. updateAnimation is meant to run once per frame: it
 * moves the shared animationProgress toward 0 or 1 by real elapsed time, and isVisible and
 * isExtraTabActive read that progress. The static isExtraTabActive looks the module up through
 * Client.instance's module manager and caches it. It reports the list as active while the key rule
 * holds, or while a smooth fade is still visible.
 */
package app.hud;

import net.minecraft.class_310;

public final class ExtraTabModule extends Module {
    private final FloatSetting maxPlayersSetting;
    private final Toggle smoothTabSetting;
    private final FloatSetting appearSpeedSetting;
    private final Toggle showSelfSetting;
    /**
     * Defaults to 20 in a 5 to 40 range. Like columnCountSetting, it is set by a field
     * initializer, which runs before the constructor body, so addSettings can already list it.
     */
    private final FloatSetting playersPerColumnSetting = new FloatSetting().withDisplayName("Игроков в столбце").withValue(20F).withMin(5F).withMax(40F).withStep(1F);

    public final int getPlayersPerColumn() {
        // Rounds the float and clamps it to at least 1, so the grid never has zero rows; for
        // example 19.6 gives 20.
        return Math.max(1, Math.round(this.playersPerColumnSetting.getValue()));
    }
    private final FloatSetting columnCountSetting = new FloatSetting().withDisplayName("Столбцов").withValue(4F).withMin(1F).withMax(8F).withStep(1F);

    public final long getMaxPlayers() {
        // Multiplies in long so the product cannot overflow int; the defaults 20 and 4 give 80.
        long gridSize = (long)Math.max(1, Math.round(this.playersPerColumnSetting.getValue())) * (long)Math.max(1, Math.round(this.columnCountSetting.getValue()));
        // The maximum setting is floored at 1 and truncated by the cast, then capped by the grid.
        // With the defaults 200 and 80 the result is 80, and raising the columns to 8 gives 160.
        return Math.min((long)Math.max(1.0f, this.maxPlayersSetting.getValue()), gridSize);
    }
    public final boolean isSmoothTab() {
        return this.smoothTabSetting.isToggled();
    }
    public final boolean isShowSelfToOthers() {
        return this.showSelfSetting.isToggled();
    }

    public final boolean isVisible() {
        return this.animationProgress > 0.01F;
    }

    /**
     * Zero means no frame has been timed yet, so the first update assumes a 16 ms step.
     */
    private long lastUpdateNanos;
    /**
     * Fade state from 0 to 1, shared by the getters and by isExtraTabActive.
     */
    private float animationProgress;

    public final boolean updateAnimation(boolean active) {
        long now = System.nanoTime();
        float elapsed = this.lastUpdateNanos == 0L ? 0.016F : (now - this.lastUpdateNanos) / 1.0E9F;
        this.lastUpdateNanos = now;
        // Caps the step at 0.2 s so a stall cannot make the fade jump.
        float delta = Math.min(elapsed, 0.2F);
        float target = active ? 1.0F : 0.0F;
        // Blend is the share of the remaining gap closed this frame, capped at 1 so the fade
        // cannot overshoot. At the default speed of 9 and a 16 ms frame, blend is 0.144, so
        // progress goes from 0 to 0.144.
        float blend = Math.min(1.0F, delta * this.appearSpeedSetting.getValue());
        this.animationProgress += (target - this.animationProgress) * blend;
        // The ease only approaches its target, so it snaps once within 0.004 to end at exactly 0
        // or 1.
        if (Math.abs(target - this.animationProgress) < 0.004F) {
            this.animationProgress = target;
        }

        // Stays true during fade-out, so the caller keeps drawing until the progress drops to
        // 0.01.
        if (active || this.isVisible()) {
            return true;
        }
        return false;
    }
    public final float getAnimationProgress() {
        return this.animationProgress;
    }

    /** The vanilla rule: the list key is held and the list may show. */
    private static boolean playerListShown(class_310 client) {
        return client.field_1690.field_1907.method_1434() && playerListAllowed(client);
    }

    /** The vanilla rule: singleplayer alone shows no list. */
    private static boolean playerListAllowed(class_310 client) {
        // When method_1542 is true, the list is allowed only if method_1562 is non-null and its
        // method_2880 collection holds more than one entry.
        return client.field_1724 != null && (!client.method_1542() || client.method_1562() != null && client.method_1562().method_2880().size() > 1);
    }

    public static boolean isExtraTabActive() {
        class_310 client = class_310.method_1551();
        if (client != null && client.field_1690 != null) {
            if (playerListShown(client)) {
                return true;
            }
            // The lookup repeats on every call until it finds the module; after that,
            // cachedInstance serves later calls.
            if (Client.instance != null && Client.instance.getModuleManager() != null) {
                if (cachedInstance == null) {
                    cachedInstance = Client.instance.getModuleManager().getModule(ExtraTabModule.class);
                }
                // Only smooth mode keeps the list active once the key rule stops holding, and
                // still only while playerListAllowed holds.
                if (cachedInstance != null && cachedInstance.isEnabled() && cachedInstance.smoothTabSetting.isToggled()) {
                    boolean visible = cachedInstance.isVisible();
                    return visible && playerListAllowed(client);
                }
                return false;
            }
            return false;
        }
        return false;
    }

    public ExtraTabModule() {
        super(new ModuleInfo("ExtraTab", ModuleCategory.UTIL, "Показывает весь список игроков в TAB без ограничения в 80 строк."));
        this.maxPlayersSetting = new FloatSetting().withDisplayName("Максимум игроков").withValue(200.0F).withMin(20.0F).withMax(1000.0F).withStep(10.0F);
        this.smoothTabSetting = new Toggle().withDisplayName("Плавный таб").withToggled(true);
        // The anonymous subclass reports this setting as enabled only while the smooth-tab toggle
        // is on.
        this.appearSpeedSetting = new FloatSetting() {
            @Override
            public final boolean isEnabled() {
                return ExtraTabModule.this.smoothTabSetting.isToggled();
            }
        }.withDisplayName("Скорость появления").withValue(9.0F).withMin(2.0F).withMax(25.0F).withStep(0.5F);
        this.showSelfSetting = new Toggle().withDisplayName("Показывать меня другим").withToggled(true);
        this.addSettings(this.playersPerColumnSetting, this.columnCountSetting, this.maxPlayersSetting, this.smoothTabSetting, this.appearSpeedSetting, this.showSelfSetting);
    }

    /**
     * Static, so every isExtraTabActive call shares one instance; it is set lazily and never
     * cleared here.
     */
    private static ExtraTabModule cachedInstance;

}
