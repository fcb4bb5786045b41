// Stand-in for the game's class_5498 (Perspective); not served, so written here from the mod's calls.
package net.minecraft;

public enum class_5498 {
    field_26664, field_26665, field_26666;

    public boolean method_31034() {
        return this == field_26664;
    }
}
