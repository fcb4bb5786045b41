// Stand-in for the game's class_345 (ClientBossBar); not served, so written here from the mod's calls.
package net.minecraft;

public class class_345 {
    private final class_2561 name;
    private float percent;

    public class_345(class_2561 name, float percent) {
        this.name = name;
        this.percent = percent;
    }

    public class_2561 method_5414() {
        return this.name;
    }
}
