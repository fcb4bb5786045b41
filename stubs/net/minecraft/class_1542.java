// Stand-in for the game's class_1542 (ItemEntity); not served, so written here from the mod's calls.
package net.minecraft;

public class class_1542 extends class_1297 {
    public final float field_7203 = (float) (Math.random() * Math.PI * 2.0);

    private class_1799 stack = class_1799.field_8037;

    public class_1542(class_1937 world) {
        super(world);
    }

    public class_1799 method_6983() {
        return this.stack;
    }

    public void method_6979(class_1799 stack) {
        this.stack = stack;
    }
}
