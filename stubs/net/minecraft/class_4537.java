// Stand-in for the game's class_4537 (ThrowablePotionItem); not served, so written here from the mod's calls.
package net.minecraft;

public class class_4537 extends class_1792 {
    public class_4537(String id) {
        super(id);
    }
}
