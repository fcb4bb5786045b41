/*
 * Plays a chosen sound on each HitEvent and records when the hit happened and which entity was
 * hit. shouldPlayAt uses that time and target to decide whether a sound at a given position
 * belongs to the hit during the silence window that follows. Built-in display names map to keys
 * for MagicVisualSounds. refreshSoundOptions appends user sound names, and onEvent plays a loaded
 * user sound before falling back to the built-in map.
 */
package app.hud;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1297;
import net.minecraft.class_310;
import net.minecraft.class_746;

public final class HitSoundModule extends Module implements ClientEventHandler {
	/**
	 * The insertion order of the LinkedHashMap sets the order of the built-in options. "Лук" is
	 * also the default value and the fallback key.
	 */
	private static final Map<String, String> soundMap = new LinkedHashMap<>();
	private final FloatSetting volume;
	private final SelectorWidget soundSetting;
	private final FloatSetting silenceWindow;
	private long lastHitTime;
	/**
	 * A weak reference keeps the last target from being held in memory. get() may therefore return
	 * null later, and shouldPlayAt handles that.
	 */
	private WeakReference<class_1297> targetRef;
	
	static {
		soundMap.put("Лук", "hit_bow");
		soundMap.put("Колокол", "hit_bell");
		soundMap.put("Стекло", "hit_glass");
		soundMap.put("Клинок", "hit_blade");
		soundMap.put("Бас", "hit_bass");
		soundMap.put("Импульс", "hit_pulse");
		soundMap.put("Капля", "hit_drop");
		soundMap.put("Щелчок", "hit_click");
		soundMap.put("MagicVisual", "module_enable");
		soundMap.put("MagicVisual Soft", "click_left");
		soundMap.put("MagicVisual Pulse", "click_right");
	}
	
	public HitSoundModule() {
		super(new ModuleInfo("HitSound", ModuleCategory.COMBAT, "Воспроизводит выбранный звук при попадании по цели."));
		volume = new FloatSetting().withDisplayName("Громкость").withValue(70).withMin(0).withMax(100).withStep(5);
		soundSetting = new SelectorWidget().withDisplayName("Звук удара").setValueChained("Лук")
		.setOptions(soundMap.keySet().toArray(new String[0]));
		silenceWindow = new FloatSetting().withDisplayName("Окно тишины, мс").withValue(600).withMin(100).withMax(1500).withStep(50);
		targetRef = new WeakReference<>(null);
		addSettings(volume, soundSetting, silenceWindow);
		// Replaces the built-in-only option list set just above with one that also lists user
		// sounds.
		this.refreshSoundOptions();
	}
	
	private boolean isSilenceActive() {
		// The value is read as milliseconds. With 600, this is true until 600 ms after the last hit.
		// Before any hit, lastHitTime is 0, so it is false.
		return System.currentTimeMillis() - this.lastHitTime < (long) this.silenceWindow.getValue();
	}
	
	// Within the window after a hit: decides whether a sound at the given position belongs to the hit rather than the player
	public final boolean shouldPlayAt(boolean global, class_1297 entityAtPosition, double x, double y, double z) {
		// Outside the window it always returns false, even for global sounds.
		if (!isSilenceActive()) return false;
		if (global) return true;
		
		class_746 player = class_310.method_1551().field_1724;
		// With no field_1724 player, every sound in the window counts as part of the hit.
		if (player == null) return true;
		if (entityAtPosition != null) return entityAtPosition != player;
		
		var targetEntity = targetRef.get();
		if (targetEntity != null && targetEntity != player) {
			// True when the target's method_5649 value at the position is smaller than the
			// player's. For example, 4.0 against 9.0 gives true. With no live target, or when the
			// target is the player, the result is false.
			return targetEntity.method_5649(x, y, z) < player.method_5649(x, y, z);
		}
		return false;
	}

	@Override
	public final void onEvent(HitEvent event) {
		// The time and target are stored before the sound is chosen, so the silence window starts
		// even if nothing plays.
		this.lastHitTime = System.currentTimeMillis();
		this.targetRef = new WeakReference<>(event.getTarget());
		String selected = soundSetting.getValue();
		// Older option names are replaced by the matching MagicVisual entry and saved back
		String mapped = switch (selected) {
			case "Type1", "Crystal", "Chime", "Spark" -> "MagicVisual Soft";
			case "Type2", "Pulse", "Echo", "Nova", "Impact" -> "MagicVisual Pulse";
			default -> selected;
		};
		// Writing the mapped name back means later hits skip the mapping.
		if (!mapped.equals(selected)) {
			soundSetting.setValue(mapped);
		}
		// If the name is not a loaded user sound, it goes to the built-in map. Any name missing
		// there, such as an unloaded user sound, plays "hit_bow".
		String userSound = UserSounds.stripUserPrefix(mapped);
		if (userSound != null && UserSounds.isLoaded(userSound)) {
			UserSounds.play(userSound, volume.getValue());
			return;
		}
		MagicVisualSounds.play(soundMap.getOrDefault(mapped, "hit_bow"), volume.getValue());
	}

	public final void refreshSoundOptions() {
		// Built-in names come first, followed by user sound names.
		List<String> options = new ArrayList<>(soundMap.keySet());
		options.addAll(UserSounds.getDisplayNames());
		soundSetting.setOptions(options.toArray(new String[0]));
	}
	
}
