package app.hud;

import java.util.Locale;

import net.minecraft.class_1293;
import net.minecraft.class_2960;

/** One row of PotionsHud: the effect, its names and timer text, and the row's fade. */
public final class EffectEntry {
    private class_1293 effect;
    private final Animation fadeAnimation = new EaseOutAnimation(250, 1.0);
    private int maxDuration;

    public EffectEntry(class_1293 effect) {
        setEffect(effect);
        this.fadeAnimation.setDirection(Direction.FORWARDS);
    }

    public class_1293 getEffect() {
        return this.effect;
    }

    /** Takes the newer instance; a longer duration (a refill) becomes the bar's full length. */
    public void setEffect(class_1293 effect) {
        this.effect = effect;
        this.maxDuration = Math.max(this.maxDuration, effect.method_5584());
    }

    public Animation getFadeAnimation() {
        return this.fadeAnimation;
    }

    public String getBaseName() {
        return this.effect.method_5579().comp_349().method_5560().getString();
    }

    public String getLowerName() {
        return getBaseName().toLowerCase(Locale.ROOT);
    }

    /** The level in Roman numerals from II; empty for level I. */
    public String getLevelText() {
        int level = this.effect.method_5578() + 1;
        if (level <= 1) return "";
        String[] roman = {"", "I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X"};
        return level < roman.length ? roman[level] : String.valueOf(level);
    }

    public String getFullName() {
        String level = getLevelText();
        return level.isEmpty() ? getBaseName() : getBaseName() + " " + level;
    }

    /** "m:ss", or "∞" for an infinite effect. */
    public String getTimeText() {
        if (this.effect.method_48559()) return "∞";
        int seconds = this.effect.method_5584() / 20;
        return String.format(Locale.ROOT, "%d:%02d", seconds / 60, seconds % 60);
    }

    public float getRemainingRatio() {
        if (this.effect.method_48559() || this.maxDuration <= 0) return 1.0f;
        return Math.clamp(this.effect.method_5584() / (float) this.maxDuration, 0.0f, 1.0f);
    }

    /** The vanilla effect sprite, minecraft:mob_effect/<name>. */
    public class_2960 getIcon() {
        String key = this.effect.method_5579().comp_349().method_5567();
        return class_2960.method_60656("mob_effect/" + key.substring(key.lastIndexOf('.') + 1));
    }
}
