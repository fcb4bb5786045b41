// Stand-in for the game's class_1802 (Items); not served, so written here from the mod's calls. Ids follow what the mod's
// labels and comments call each item; items the mod names nowhere are "item_<field number>".
package net.minecraft;

/**
 * Unlike the game's Items, these items are not registered under namespaced ids and carry only a
 * plain id; seven of them are also given a stack size in the static block, and every other
 * property keeps whatever class_1792 starts with.
 */
public class class_1802 {
    public static final class_1792 field_8162 = new class_1792("air");
    public static final class_1792 field_8288 = new class_1792("totem_of_undying");
    public static final class_1792 field_8634 = new class_1792("ender_pearl");
    public static final class_1792 field_8301 = new class_1792("end_crystal");
    public static final class_1792 field_8463 = new class_1792("golden_apple");
    public static final class_1792 field_8367 = new class_1792("enchanted_golden_apple");
    /**
     * Here the experience bottle is a plain class_1792, so an instanceof class_1823 check on it
     * fails, unlike the game, where this item is an ExperienceBottleItem.
     */
    public static final class_1792 field_8287 = new class_1792("experience_bottle");
    public static final class_1792 field_8255 = new class_1792("shield");
    public static final class_1792 field_8833 = new class_1792("elytra", class_1304.field_6174);
    public static final class_1792 field_8626 = new class_1792("tnt");
    public static final class_1792 field_8884 = new class_1792("flint_and_steel");
    public static final class_1792 field_8814 = new class_1792("fire_charge");
    public static final class_1792 field_8187 = new class_1792("lava_bucket");
    public static final class_1792 field_8281 = new class_1792("obsidian");
    public static final class_1792 field_22421 = new class_1792("crying_obsidian");
    public static final class_1792 field_8598 = new class_1792("enchanted_book");
    public static final class_1792 field_22020 = new class_1792("item_22020");
    public static final class_1792 field_22021 = new class_1792("item_22021");
    public static final class_1792 field_8436 = new class_1792("item_8436");
    public static final class_1792 field_8543 = new class_1792("item_8543");
    public static final class_1792 field_8449 = new class_1792("item_8449");
    public static final class_1792 field_8575 = new class_1792("item_8575");
    public static final class_1792 field_8551 = new class_1792("item_8551");
    public static final class_1792 field_8479 = new class_1792("item_8479");
    public static final class_1792 field_8450 = new class_1792("item_8450");
    public static final class_1792 field_8150 = new class_1792("item_8150");
    public static final class_1792 field_8882 = new class_1792("item_8882");
    public static final class_1792 field_8865 = new class_1792("item_8865");
    public static final class_1792 field_8803 = new class_1792("item_8803");
    public static final class_1792 field_8725 = new class_1792("item_8725");
    public static final class_1792 field_8662 = new class_1792("item_8662");
    public static final class_1792 field_8639 = new class_1792("item_8639");
    public static final class_1792 field_8574 = new class_1792("item_8574");
    public static final class_1792 field_8547 = new class_1792("item_8547");
    public static final class_1792 field_8207 = new class_1792("item_8207");
    public static final class_1792 field_8102 = new class_1792("item_8102");
    public static final class_1792 field_8087 = new class_1792("item_8087");
    public static final class_1792 field_63390 = new class_1792("item_63390");
    public static final class_1792 field_63389 = new class_1792("item_63389");
    public static final class_1792 field_63388 = new class_1792("item_63388");
    public static final class_1792 field_63387 = new class_1792("item_63387");
    public static final class_1792 field_63386 = new class_1792("item_63386");
    public static final class_1792 field_63385 = new class_1792("item_63385");
    public static final class_1792 field_63384 = new class_1792("item_63384");
    public static final class_1792 field_49814 = new class_1792("item_49814");
    public static final class_1792 field_49098 = new class_1792("item_49098");
    public static final class_1792 field_16315 = new class_1792("item_16315");

    static {
        field_8288.maxCount = 1;
        field_8833.maxCount = 1;
        field_8255.maxCount = 1;
        field_8884.maxCount = 1;
        field_8187.maxCount = 1;
        field_8598.maxCount = 1;
        field_8634.maxCount = 16;
    }
}
