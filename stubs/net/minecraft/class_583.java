// Stand-in for the game's class_583 (EntityModel); not served, so written here from the mod's calls.
package net.minecraft;

public class class_583<S> extends class_3879 {
}
