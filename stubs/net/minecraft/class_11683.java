// Stand-in for the game's class_11683 (ModelCommandRenderer) and its class_11792 (the crumbling overlay a model is drawn with);
// not served, so written here from the submitModel signature.
package net.minecraft;

public class class_11683 {
    public static final class class_11792 {
    }
}
