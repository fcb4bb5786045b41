// Stand-in for the game's class_7635 (LastSeenMessageList) and its class_7636 (Acknowledgment); not served, so written here from the mod's calls.
package net.minecraft;

public record class_7635(java.util.List<class_7469> entries) {
    public record class_7636(int offset, java.util.BitSet acknowledged) {
    }
}
