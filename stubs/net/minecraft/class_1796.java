// Stand-in for the game's class_1796 (ItemCooldownManager) and its class_1797 (one cooldown's tick window); not served, so
// written here from the accessors' targets and the mod's calls.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1796 {
    private final Map<class_2960, class_1797> field_8024 = new HashMap<>();
    private int field_8025;

    public void method_7903() {
        this.field_8025++;
        this.field_8024.values().removeIf(w -> w.comp_3084() <= this.field_8025);
    }

    /** isCoolingDown */
    public boolean method_7904(class_1799 stack) {
        class_1797 window = this.field_8024.get(this.method_62836(stack));
        return window != null && window.comp_3084() > this.field_8025;
    }

    /** the cooldown group of a stack: its item's id */
    public class_2960 method_62836(class_1799 stack) {
        return class_2960.method_60656(stack.method_7909().id());
    }

    public void method_62835(class_2960 group, int duration) {
        this.field_8024.put(group, new class_1797(this.field_8025, this.field_8025 + duration));
    }

    public record class_1797(int comp_3083, int comp_3084) {
    }
}
