// Stand-in for the game's class_10468 (the "using item" model property); not served, so written here from BowUsingHandsHook's target.
package net.minecraft;

public class class_10468 {
    public boolean method_65638(class_1799 stack, class_638 world, class_1309 user, int seed, class_811 displayContext) {
        return false;
    }
}
