// Stand-in for the game's class_12245 (a render layer's layering transform); not served, so written here from the mod's calls.
package net.minecraft;

public class class_12245 {
}
