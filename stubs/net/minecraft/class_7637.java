// Stand-in for the game's class_7637 (LastSeenMessagesCollector) and its class_7816 (LastSeenMessages); not served, so written here from the mod's calls.
package net.minecraft;

public class class_7637 {
    public class_7816 method_46266() {
        return new class_7816(new class_7635(java.util.List.of()), new class_7635.class_7636(0, new java.util.BitSet()));
    }

    public record class_7816(class_7635 comp_1073, class_7635.class_7636 comp_1074) {
    }
}
