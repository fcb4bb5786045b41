// Stand-in for the game's class_642 (a server list entry); not served, so written here from the mod's calls.
package net.minecraft;

public class class_642 {
    public String name;
    public String field_3761;
    public final class_8678 type;

    public class_642(String name, String address, class_8678 type) {
        this.name = name;
        this.field_3761 = address;
        this.type = type;
    }

    public enum class_8678 {
        field_45611
    }
}
