/*
 * Decides, for each object about to be drawn, whether it gets a soft body glow and in which color,
 * based on user settings. The constructor builds the settings and registers them in display order.
 * getGlowMode sorts an object into no glow, regular glow or friend glow. getGlowColor,
 * getFriendColor, getGlowIntensity and getGlowSize supply the values a renderer reads alongside
 * that mode. The two color settings hide themselves through isEnabled overrides tied to their
 * toggles.
 */
package app.hud;

import java.awt.Color;

import net.minecraft.class_10042;
import net.minecraft.class_10055;
import net.minecraft.class_1657;

public final class BodyGlowModule extends Module implements ClientAccess {
    private final BooleanGroupSetting targets;
    private final BooleanSetting players = new BooleanSetting().withDisplayName("Игроки").withToggled(true);
    private final BooleanSetting glowSelf;
    private final BooleanSetting entities;
    private final BooleanSetting useThemeColor;
    private final ColorSetting glowColor;
    private final BooleanSetting friendsOwnColor;
    private final ColorSetting friendColor;
    private final FloatSetting glowIntensity;
    private final FloatSetting glowSize;
    private final FloatSetting range;

    public BodyGlowModule() {
        super(new ModuleInfo("BodyGlow", ModuleCategory.RENDER, "Обводит модель игрока мягким свечением. Сквозь стены не светит."));
        glowSelf = new BooleanSetting().withDisplayName("Себя от третьего лица").withToggled(true);
        entities = new BooleanSetting().withDisplayName("Существа").withToggled(false);
        // The three target toggles sit under one heading; players comes from its field
        // initializer, which runs before this constructor body, so all three exist when
        // setSettings is called.
        targets = new BooleanGroupSetting().withDisplayName("Кого подсвечивать").setSettings(players, glowSelf, entities);
        useThemeColor = new BooleanSetting().withDisplayName("Цвет темы").withToggled(true);
        // Shown only while theme color is off, because getGlowColor ignores this setting when the
        // theme color is used.
        glowColor = new ColorSetting() {
            @Override
            public boolean isEnabled() {
                return !useThemeColor.isToggled();
            }
        }.withDisplayName("Цвет свечения").withColor(new Color(0xA2, 0x59, 0xFF));
        friendsOwnColor = new BooleanSetting().withDisplayName("Друзья своим цветом").withToggled(true);
        // Shown only while friends get their own color, because getFriendColor returns 0 when that
        // toggle is off.
        friendColor = new ColorSetting() {
            @Override
            public boolean isEnabled() {
                return friendsOwnColor.isToggled();
            }
        }.withDisplayName("Цвет друзей").withColor(new Color(0x55, 0xFF, 0x6E));
        glowIntensity = new FloatSetting().withDisplayName("Сила свечения").withValue(1.5f).withMin(0.2f).withMax(4f).withStep(0.1f);
        glowSize = new FloatSetting().withDisplayName("Размер свечения").withValue(18f).withMin(4f).withMax(60f).withStep(1f);
        range = new FloatSetting().withDisplayName("Дальность").withValue(64f).withMin(8f).withMax(160f).withStep(4f);
        this.addSettings(targets, useThemeColor, glowColor, friendsOwnColor, friendColor, glowIntensity, glowSize, range);
    }

    public float getGlowIntensity() {
        return glowIntensity.getValue();
    }

    public float getGlowSize() {
        return glowSize.getValue();
    }

    public int getGlowColor() {
        Color c = useThemeColor.isToggled()
                ? Client.instance.getThemeManager().getTheme().getThemeColor()
                : glowColor.getColor();
        // A null color falls back to opaque 0xFFA259FF, which is what getRGB returns for the
        // default glowColor (0xA2, 0x59, 0xFF with full alpha).
        return c == null ? 0xFFA259FF : c.getRGB();
    }

    public int getFriendColor() {
        if (!friendsOwnColor.isToggled()) {
            // 0 means there is no separate friend color; getGlowMode also never returns 2 while
            // this toggle is off.
            return 0;
        }
        Color c = friendColor.getColor();
        return c == null ? 0xFF55FF6E : c.getRGB();
    }

    // 0 = no glow, 1 = regular glow, 2 = glow in the friend color.
    public int getGlowMode(Object entity) {
        if (!(entity instanceof class_10042)) {
            return 0;
        }
        class_10042 living = (class_10042) entity;
        // An object with field_53333 or field_53461 set never glows, whatever the target toggles
        // say.
        if (living.field_53333 || living.field_53461) {
            return 0;
        }
        double r = range.getValue();
        // field_53332 is compared with the square of the range, so the default range of 64 gives a
        // cutoff of 4096.
        if (living.field_53332 > r * r) {
            return 0;
        }
        if (entity instanceof class_10055) {
            class_10055 player = (class_10055) entity;
            // The local player is checked first, so glowing yourself depends only on glowSelf,
            // even when players is off; if field_1724 is null, this check is skipped.
            if (client.field_1724 != null && player.field_53528 == client.field_1724.method_5628()) {
                return glowSelf.isToggled() ? 1 : 0;
            }
            if (!players.isToggled()) {
                return 0;
            }
            if (friendsOwnColor.isToggled() && client.field_1687 != null) {
                // A friend is found by looking up field_53528 in field_1687 and matching the
                // method_7334 name of the class_1657 it returns; any other result gives regular
                // glow.
                if (client.field_1687.method_8469(player.field_53528) instanceof class_1657 live
                        && Client.instance.getFriendManager().isFriend(live.method_7334().name())) {
                    return 2;
                }
            }
            return 1;
        }
        // Any other class_10042 glows only when the entities toggle is on.
        return entities.isToggled() ? 1 : 0;
    }
}
