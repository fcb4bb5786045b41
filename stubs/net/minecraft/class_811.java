// Stand-in for the game's class_811 (ItemDisplayContext); not served, so written here from the mod's calls.
package net.minecraft;

public enum class_811 {
    field_4315, field_4317, field_4318, field_4320, field_4323, field_4321, field_4322;

    /** isFirstPerson */
    public boolean method_29998() {
        return this == field_4320 || this == field_4321;
    }
}
