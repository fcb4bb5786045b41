// Stand-in for the game's class_10485 (the bow "pull" item model property); not served, so written here from BowPullHook's target.
package net.minecraft;

public class class_10485 {
    public float method_65644(class_1799 stack, class_638 world, class_11566 context, int seed) {
        class_1309 user = context == null ? null : context.method_72393();
        return user == null ? 0.0F : Math.min(1.0F, user.field_6012 % 20 / 20.0F);
    }
}
