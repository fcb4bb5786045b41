// Stand-in for the game's class_9998 (a render state of a named entity the name tags leave alone); not served, so written here from the mod's calls.
package net.minecraft;

public class class_9998 extends class_10042 {
}
