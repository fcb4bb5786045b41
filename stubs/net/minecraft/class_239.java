// Stand-in for the game's class_239 (HitResult) and its class_240 (Type); not served, so written here from the mod's calls.
package net.minecraft;

public abstract class class_239 {
    public abstract class_240 method_17783();

    public enum class_240 {
        field_1333, field_1332, field_1331
    }
}
