// Stand-in for the game's class_1291 (StatusEffect); not served, so written here from the mod's calls.
package net.minecraft;

public class class_1291 {
    private final String id;

    public class_1291(String id) {
        this.id = id;
    }

    /** getTranslationKey */
    public String method_5567() {
        return "effect.minecraft." + this.id;
    }

    public class_2561 method_5560() {
        return class_2561.method_43470(this.id);
    }

    @Override
    public String toString() {
        return this.id;
    }
}
