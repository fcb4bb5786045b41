// Stand-in for the game's class_1920 (BlockRenderView, a view of blocks that chunk building reads colours from); not served, so
// written here from the mixins' targets. The world implements it.
package net.minecraft;

public interface class_1920 extends class_1922 {
}
