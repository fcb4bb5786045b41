// Stand-in for the game's class_9112 (the cookies carried into a connection); not served, so written here from ConnectScreenHook's target.
package net.minecraft;

public class class_9112 {
}
