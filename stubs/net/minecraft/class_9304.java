// Stand-in for the game's class_9304 (ItemEnchantmentsComponent); not served, so written here from the mod's calls.
package net.minecraft;

import it.unimi.dsi.fastutil.objects.Object2IntMap;
import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;
import java.util.Set;

public class class_9304 {
    private final Object2IntOpenHashMap<class_6880<class_1887>> levels = new Object2IntOpenHashMap<>();

    /** Stand-in: adds an enchantment at a level. */
    public class_9304 with(class_6880<class_1887> enchantment, int level) {
        this.levels.put(enchantment, level);
        return this;
    }

    public boolean method_57543() {
        return this.levels.isEmpty();
    }

    public Set<Object2IntMap.Entry<class_6880<class_1887>>> method_57539() {
        return this.levels.object2IntEntrySet();
    }

    /** getLevel */
    public int method_57536(class_6880<class_1887> enchantment) {
        return this.levels.getInt(enchantment);
    }
}
