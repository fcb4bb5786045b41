// Stand-in for the game's class_7923 (Registries); not served, so written here from the mod's calls.
package net.minecraft;

public class class_7923 {
    public static final class_2378<class_1792> field_41178 = item -> class_2960.method_60656(item.id());
}
