// Stand-in for the game's class_3481 (BlockTags); not served, so written here from the mod's calls.
package net.minecraft;

public class class_3481 {
    public static final class_6862<class_2248> field_15493 = new class_6862<>("block_15493");
    public static final class_6862<class_2248> field_40105 = new class_6862<>("block_40105");
    public static final class_6862<class_2248> field_28040 = new class_6862<>("block_28040");
    public static final class_6862<class_2248> field_20341 = new class_6862<>("block_20341");
    public static final class_6862<class_2248> field_15479 = new class_6862<>("carpets");
}
