// Stand-in for the game's class_7283 (the blindness fog modifier); not served, so written here from the mod's calls.
package net.minecraft;

public class class_7283 extends class_7286 {
}
