// Stand-in for the game's class_2741 (Properties, the block-state properties); not served, so written here from the mod's calls.
package net.minecraft;

public class class_2741 {
    public static final class_2769<class_3867> field_17104 = new class_2769<>("attachment");
    public static final class_2769<class_2738> field_12555 = new class_2769<>("field_12555");
    public static final class_2769<class_2756> field_12533 = new class_2769<>("field_12533");
}
