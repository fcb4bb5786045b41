/*
 * Declares a client-only set of queries about an item, plus enums its callers pass in or get back.
 * Kind and Group each carry a namespace and path pair. Use lists use actions, and SpearState
 * bundles four flags.
 */
package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(value=EnvType.CLIENT)
public interface ItemInfo {

    /**
     * Names single items. Most constants use the one-argument form and get the "minecraft"
     * namespace.
     */
    public enum Kind {
        FILLED_MAP  ("filled_map"),
        ENDER_PEARL ("ender_pearl"),
        ENDER_EYE   ("ender_eye"),
        MACE        ("mace"),
        BELL        ("bell"),
        PINK_PETALS ("pink_petals"),
        LEAF_LITTER ("leaf_litter"),
        WILDFLOWERS ("wildflowers"),
        END_CRYSTAL ("end_crystal"),
        PAINTING    ("painting"),
        ITEM_FRAME  ("item_frame"),
        GLASS_BOTTLE("glass_bottle"),
        SLIME_BALL  ("slime_ball"),
        SLIME_BLOCK ("slime_block"),
        HONEY_BLOCK ("honey_block"),
        MAGMA_CREAM ("magma_cream"),
        SHEARS      ("shears"),
        DRAGON_HEAD ("dragon_head"),
        BONE        ("bone"),
        BREWING_STAND("brewing_stand"),

        REDSTONE_TORCH("redstone_torch"),
        TORCH         ("torch"),
        LANTERN       ("lantern"),
        SOUL_TORCH    ("soul_torch"),
        SOUL_LANTERN  ("soul_lantern"),
        REDSTONE      ("redstone"),

        BUCKET              ("bucket"),
        WATER_BUCKET        ("water_bucket"),
        LAVA_BUCKET         ("lava_bucket"),
        MILK_BUCKET         ("milk_bucket"),
        POWDER_SNOW_BUCKET  ("powder_snow_bucket"),
        AXOLOTL_BUCKET      ("axolotl_bucket"),
        TADPOLE_BUCKET      ("tadpole_bucket"),
        COD_BUCKET          ("cod_bucket"),
        SALMON_BUCKET       ("salmon_bucket"),
        PUFFERFISH_BUCKET   ("pufferfish_bucket"),
        TROPICAL_FISH_BUCKET("tropical_fish_bucket"),
        /**
         * The three frog buckets share the namespace "bucket_of_frog" rather than "minecraft", and
         * only their paths tell them apart.
         */
        FROG_BUCKET_COLD     ("bucket_of_frog", "frog_bucket_cold"),
        FROG_BUCKET_WARM     ("bucket_of_frog", "frog_bucket_warm"),
        FROG_BUCKET_TEMPERATE("bucket_of_frog", "frog_bucket_temperate");

        public final String namespace;
        public final String path;

        /**
         * Delegates to the two-argument constructor with "minecraft" as the namespace.
         */
        Kind(String path)                  { this("minecraft", path); }
        Kind(String namespace, String path) { this.namespace = namespace; this.path = path; }
    }
    
    /**
     * Every constant states its namespace. All use "minecraft" except the last two, which use "c".
     */
    public enum Group {
        PICKAXES              ("minecraft", "pickaxes"),
        SWORDS                ("minecraft", "swords"),
        AXES                  ("minecraft", "axes"),
        SHOVELS               ("minecraft", "shovels"),
        BUNDLES               ("minecraft", "bundles"),
        SKULLS                ("minecraft", "skulls"),
        HANGING_SIGNS         ("minecraft", "hanging_signs"),
        SIGNS                 ("minecraft", "signs"),
        DOORS                 ("minecraft", "doors"),
        BEDS                  ("minecraft", "beds"),
        CHEST_BOATS           ("minecraft", "chest_boats"),
        COPPER_GOLEM_STATUES  ("minecraft", "copper_golem_statues"),
        MUSIC_DISCS ("c", "music_discs"),
        NUGGETS     ("c", "nuggets");

        public final String namespace;
        public final String path;

        Group(String namespace, String path) { this.namespace = namespace; this.path = path; }
    }
    
    /**
     * Returned by getUseAction; NONE is the constant for no use action.
     */
    public enum Use {
        NONE, EAT, DRINK, BLOCK,
        BOW, TRIDENT, CROSSBOW, SPYGLASS, TOOT_HORN,
        BRUSH, BUNDLE, SPEAR
    }
    
    /**
     * Four independent flags, returned together by getSpearState.
     */
    public static record SpearState(boolean canDamage, boolean canKnockback, boolean canDismount, boolean hitImpact) {}
    
    boolean isEmpty();
    boolean isDamageable();
    boolean isStackable();
    boolean isEnchantable();
    boolean isHidden();
    boolean isConsumable();

    /**
     * Membership is asked through Group or Kind constants, so only items named in those enums can
     * be queried.
     */
    boolean isInGroup(Group group);
    boolean isOfKind(Kind kind);

    /**
     * These four describe how the item is used and drawn rather than what it is.
     */
    Use       getUseAction();
    boolean   isSpear();
    SpearState getSpearState();
    boolean   rendersAsBlock();
}
