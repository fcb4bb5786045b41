// Stand-in for the game's class_1322 (EntityAttributeModifier); not served, so written here from the mod's calls.
package net.minecraft;

public record class_1322(double comp_2449, class_1323 comp_2450) {
    public enum class_1323 {
        field_6328, field_6330, field_6331
    }
}
