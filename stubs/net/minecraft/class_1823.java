// Stand-in for the game's class_1823 (ExperienceBottleItem); not served, so written here from the mod's calls.
package net.minecraft;

public class class_1823 extends class_1792 {
    public class_1823(String id) {
        super(id);
    }
}
