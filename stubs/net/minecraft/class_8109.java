// Stand-in for the game's class_8109 (DamageSources); not served, so written here from the mod's calls.
package net.minecraft;

public class class_8109 {
    /** playerAttack */
    public class_1282 method_48802(class_1657 attacker) {
        return new class_1282();
    }
}
