// Stand-in for the game's class_10055 (PlayerEntityRenderState); not served, so written here from the mod's calls.
package net.minecraft;

public class class_10055 extends class_10034 {
    public float field_53448;
    /** the player entity's id */
    public int field_53528;
    /** The rest is what the wardrobe previews (ItemShotEffects) set or clear on a pooled state. */
    public float field_53446, field_53447, field_53451, field_53539, field_53540;
    public boolean field_53410, field_53532, field_62758, field_53459, field_53335;
    public final java.util.List<Object> field_61823 = new java.util.ArrayList<>();
    public java.util.List<Object> field_60160 = java.util.List.of();
    public Object field_53525, field_53337, field_55315, field_55316, field_53526, field_53527;
    /** item stacks (field_53418 is read by PlayerItemsLayer) */
    public class_1799 field_55309 = class_1799.field_8037, field_53418 = class_1799.field_8037, field_53419 = class_1799.field_8037,
            field_53420 = class_1799.field_8037, field_63602 = class_1799.field_8037, field_63601 = class_1799.field_8037;
    /** item render states */
    public final class_10444 field_55307 = new class_10444(), field_55305 = new class_10444(), field_53467 = new class_10444(),
            field_55317 = new class_10444();
}
