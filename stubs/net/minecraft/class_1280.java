// Stand-in for the game's class_1280 (DamageUtil); not served, so written here from the mod's calls.
package net.minecraft;

public class class_1280 {
    /** getDamageLeft: the damage after armour (4% a point, at most 80%). */
    public static float method_5496(class_1309 entity, float damage, class_1282 source, float armor, float toughness) {
        return damage * (1.0F - Math.min(20.0F, armor) / 25.0F);
    }
}
