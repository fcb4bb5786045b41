// Stand-in for the game's class_10034 (BipedEntityRenderState); not served, so written here from the mod's calls.
package net.minecraft;

public class class_10034 extends class_10042 {
}
