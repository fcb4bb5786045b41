// Stand-in for the game's class_9334 (DataComponentTypes); not served, so written here from the mod's calls.
package net.minecraft;

public class class_9334 {
    public static final class_9331<class_2561> field_49631 = new class_9331<>("custom_name");
    /** Stand-in: the map id and the item model of a stack (present or not). */
    public static final class_9331<Object> field_49646 = new class_9331<>("map_id");
    public static final class_9331<Object> field_49637 = new class_9331<>("item_model");
    public static final class_9331<class_2561> field_50239 = new class_9331<>("item_name");
    public static final class_9331<class_9290> field_49632 = new class_9331<>("lore");
    public static final class_9331<class_9304> field_49633 = new class_9331<>("enchantments");
    public static final class_9331<class_9285> field_49636 = new class_9331<>("attribute_modifiers");
    public static final class_9331<class_12123> field_63632 = new class_9331<>("spear");
    public static final class_9331<class_9288> field_49622 = new class_9331<>("container");
    public static final class_9331<class_4174> field_50075 = new class_9331<>("food");
}
