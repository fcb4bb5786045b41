/*
 * Plays a sound by key from the "belrivik" namespace at a percentage volume. It records the last
 * key and the time it played in volatile fields for getLastKey and getLastPlayedAt.
 */
package app.hud;

import net.minecraft.class_1109;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3414;

public final class MagicVisualSounds {
	private static volatile long lastAt;
	private static volatile String lastKey = "";
	
	public static String getLastKey() {
		return lastKey;
	}
	
	public static void play(String key, float volumePercent) {
		class_310 mc = class_310.method_1551();
		if (mc == null || key == null || key.isBlank()) return;
		
		// The percent is clamped to a 0 to 1 gain: 70 gives 0.7 and 150 gives 1.0. Zero or less
		// returns without playing or updating lastKey.
		float volume = Math.max(0.0F, Math.min(1.0F, volumePercent / 100.0F));
		if (volume <= 0.0F) return;
		
		// For example, key "hit_bow" resolves to belrivik:magicvisual.hit_bow.
		var soundEvent = class_3414.method_47908(class_2960.method_60655("belrivik", "magicvisual." + key));
		mc.method_1483().method_4873(class_1109.method_4757(soundEvent, 1.0F, volume));
		lastKey = key;
		lastAt = System.currentTimeMillis();
	}
	
	public static long getLastPlayedAt() {
		return lastAt;
	}
	
	private MagicVisualSounds() {}
}
