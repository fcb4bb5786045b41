// Stand-in for the game's class_7469 (MessageSignatureData); not served, so written here from the mod's calls.
package net.minecraft;

public record class_7469(byte[] data) {
}
