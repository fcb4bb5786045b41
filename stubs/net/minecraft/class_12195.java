// Stand-in for the game's class_12195 (the bed rule an environment attribute gives); not served, so written here from the mod's calls.
package net.minecraft;

public record class_12195(boolean comp_5138) {
}
