// Stand-in for the game's class_3611 (Fluid); not served, so written here from the mod's calls.
package net.minecraft;

public class class_3611 {
}
