// Stand-in for the game's class_124 (Formatting); not served, so written here from the mod's calls.
package net.minecraft;

public enum class_124 {
    field_1065, field_1054, field_1080;

    /** strip: removes the § formatting codes (null stays null). */
    public static String method_539(String text) {
        return text == null ? null : text.replaceAll("(?i)\u00a7[0-9a-fk-or]", "");
    }
}
