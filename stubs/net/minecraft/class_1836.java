// Stand-in for the game's class_1836 (TooltipType, how much a tooltip shows); not served, so written here from the mod's calls.
package net.minecraft;

public interface class_1836 {
}
