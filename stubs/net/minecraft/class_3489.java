// Stand-in for the game's class_3489 (ItemTags); not served, so written here from the mod's calls.
package net.minecraft;

public class class_3489 {
    public static final class_6862<class_1792> field_15556 = new class_6862<>("item_15556");
    public static final class_6862<class_1792> field_48298 = new class_6862<>("item_48298");
    public static final class_6862<class_1792> field_42611 = new class_6862<>("swords");
    public static final class_6862<class_1792> field_42612 = new class_6862<>("axes");
    public static final class_6862<class_1792> field_42614 = new class_6862<>("pickaxes");
    public static final class_6862<class_1792> field_42615 = new class_6862<>("shovels");
    public static final class_6862<class_1792> field_54293 = new class_6862<>("item_54293");
}
