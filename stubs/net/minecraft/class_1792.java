// Stand-in for the game's class_1792 (Item); not served, so written here from the mod's calls. An item is its id, its
// stack size and (stand-in) the equipment slot it is worn in and the tags it is in.
package net.minecraft;

import java.util.HashSet;
import java.util.Set;

public class class_1792 {
    private final String id;
    /** Stand-in: the slot a stack of this item is worn in (null: held). */
    public final class_1304 equipSlot;
    /** Stand-in: the item tags this item is in. */
    public final Set<class_6862<class_1792>> tags = new HashSet<>();
    public int maxCount = 64;
    public int maxDamage;
    /** Stand-in: how the item is used, and the block it places (null: none). */
    public class_1839 useAction = class_1839.field_8952;
    public class_2248 block;
    /** Stand-in: how many ticks a use of this item lasts at most. */
    public int maxUseTime;

    public class_1792(String id) {
        this(id, null);
    }

    public class_1792(String id, class_1304 equipSlot) {
        this.id = id;
        this.equipSlot = equipSlot;
    }

    /** Stand-in: the item's id path, e.g. "totem_of_undying". */
    public String id() {
        return this.id;
    }

    @Override
    public String toString() {
        return this.id;
    }

    /** TooltipContext: what a tooltip is built in. */
    public interface class_9635 {
    }
}
