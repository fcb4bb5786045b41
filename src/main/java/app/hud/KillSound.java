/*
 * Plays a chosen sound when handle reports an entity that was recently hit. onHit stores the hit
 * time for each class_1309 target, keyed by method_5628, and prunes entries older than
 * KILL_WINDOW_MS. handle consumes that entry, and if it falls within the window and the matching
 * players or creatures toggle is on, it plays either a loaded user sound or a built-in sound key.
 * Disabling the module clears the stored hits.
 */
package app.hud;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;

public final class KillSound extends ToggleModule implements ClientEventHandler, Listener, ExtraListener, ClientAccess {
    private final Toggle creaturesEnabled;
    private final Toggle playersEnabled = new Toggle().withDisplayName("Игроки").withToggled(true);
    private final SelectorWidget soundSetting;
    private final FloatSetting volumeSetting;
    /**
     * Each row pairs a display name with the key that soundKeyFor appends to the kill_player_ or
     * kill_mob_ prefix.
     */
    private static final String[][] SOUND_NAMES;
    // A death counts as a kill only if the entity was hit within this many milliseconds before
    private static final long KILL_WINDOW_MS = 2300L;
    /**
     * Maps entity id to the time of its latest hit; only onHit adds entries, and handle removes
     * them.
     */
    private final Map<Integer, Long> recentHits;

    private static String[] soundNames() {
        String[] names = new String[SOUND_NAMES.length];
        for (int i = 0; i < SOUND_NAMES.length; i++) {
            names[i] = SOUND_NAMES[i][0];
        }
        return names;
    }

    public KillSound() {
        super(new ModuleInfo("KillSound", ModuleCategory.COMBAT, "Воспроизводит звук после победы над игроком или существом."));
        this.creaturesEnabled = new Toggle().withDisplayName("Существа").withToggled(true);
        this.soundSetting = new SelectorWidget().withDisplayName("Стиль звука").setValueChained(SOUND_NAMES[0][0]).setOptions(soundNames());
        this.volumeSetting = new FloatSetting().withDisplayName("Громкость").withValue(70.0F).withMin(0.0F).withMax(100.0F).withStep(5.0F);
        this.recentHits = new HashMap<>();
        this.addSettings(this.playersEnabled, this.creaturesEnabled, this.soundSetting, this.volumeSetting);
        this.refreshSoundList();
    }

    /**
     * Built-in names come first, then user sound display names; the constructor first sets the
     * built-ins alone and then calls this to append the user list.
     */
    public final void refreshSoundList() {
        List list = new ArrayList<>(Arrays.asList(soundNames()));
        list.addAll(UserSounds.getDisplayNames());
        this.soundSetting.setOptions((String[])list.toArray(new String[0]));
    }

    @Override
    public final void handle(DamageContext context) {
        class_1297 entity = context.getEntity();
        if (!(entity instanceof class_1309) || entity == client.field_1724) return;
        // The entry is removed even when it is too old, so each hit yields at most one sound.
        Long hitTime = this.recentHits.remove(entity.method_5628());
        if (hitTime != null && System.currentTimeMillis() - hitTime.longValue() <= KILL_WINDOW_MS) {
            boolean isPlayer = (entity instanceof class_1657);
            // A class_1657 entity needs the players toggle, and any other class_1309 entity needs
            // the creatures toggle.
            if (!isPlayer || this.playersEnabled.isToggled()) {
                if (!isPlayer && !this.creaturesEnabled.isToggled()) return;

                // A loaded user sound takes priority, otherwise the built-in key is used; both get
                // the 0 to 100 volume value.
                String sound = UserSounds.stripUserPrefix(this.soundSetting.getValue());
                if (sound != null && UserSounds.isLoaded(sound)) {
                    UserSounds.play(sound, this.volumeSetting.getValue());
                    return;
                }
                MagicVisualSounds.play(this.soundKeyFor(isPlayer), this.volumeSetting.getValue());
                return;
            }
        }
    }

    @Override
    public final void onHit(HitEvent event) {
        if (!(event.getTarget() instanceof class_1309 target)) return;
        if (target == client.field_1724) return;
        long currentTimeMillis = System.currentTimeMillis();
        // Pruning on every hit keeps the map limited to entities hit within the window.
        this.recentHits.values().removeIf(hitTime -> currentTimeMillis - hitTime > KILL_WINDOW_MS);
        this.recentHits.put(target.method_5628(), currentTimeMillis);
    }

    @Override
    public final void onDisable() {
        this.recentHits.clear();
    }

    static {
        SOUND_NAMES = new String[][]{{"Импульс", "pulse"}, {"Кристалл", "crystal"}, {"Мягкий", "soft"}, {"Фанфара", "fanfare"}, {"Разряд", "zap"}, {"Гонг", "gong"}, {"Эхо", "echo"}, {"Взрыв", "boom"}, {"Аркада", "arcade"}};
    }

    /**
     * Matches the selection by display name, or by key ignoring case, and falls back to the first
     * row. Example: selecting Гонг for a class_1657 entity gives kill_player_gong, while an
     * unmatched name gives kill_player_pulse.
     */
    private String soundKeyFor(boolean isPlayer) {
        String selected = this.soundSetting.getValue();
        String key = SOUND_NAMES[0][1];
        for (String[] row : SOUND_NAMES) {
            if (row[0].equals(selected) || row[1].equalsIgnoreCase(selected)) {
                key = row[1];
                break;
            }
        }
        return (isPlayer ? "kill_player_" : "kill_mob_") + key;
    }
}
