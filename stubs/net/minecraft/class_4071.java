// Stand-in for the game's class_4071 (Overlay, drawn over everything while resources load); not served, so written here from the mod's calls.
package net.minecraft;

public class class_4071 {
}
