// Stand-in for the game's class_7439 (GameMessageS2CPacket, a chat or system line from the server); not served, so written here from the mod's calls.
package net.minecraft;

public record class_7439(class_2561 comp_763, boolean comp_906) implements class_2596<Object> {
}
