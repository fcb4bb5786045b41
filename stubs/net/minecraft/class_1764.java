// Stand-in for the game's class_1764 (CrossbowItem); not served, so written here from the mod's calls.
package net.minecraft;

public class class_1764 extends class_1792 {
    public class_1764(String id) {
        super(id);
    }

    /** isCharged. Stand-in: a stack is charged when its charged flag is set. */
    public static boolean method_7781(class_1799 stack) {
        return stack.charged;
    }
}
