// Stand-in for the game's class_1282 (DamageSource); not served, so written here from the mod's calls.
package net.minecraft;

public class class_1282 {
}
