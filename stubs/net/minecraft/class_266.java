// Stand-in for the game's class_266 (ScoreboardObjective); not served, so written here from the mod's calls.
package net.minecraft;

public class class_266 {
    private final class_2561 displayName;

    public class_266(class_2561 displayName) {
        this.displayName = displayName;
    }

    public class_2561 method_1114() {
        return this.displayName;
    }
}
