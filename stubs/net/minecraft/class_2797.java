// Stand-in for the game's class_2797 (ChatMessageC2SPacket); not served, so written here from the mod's calls.
package net.minecraft;

import java.time.Instant;

public record class_2797(String comp_945, Instant comp_946, long comp_947, class_7469 comp_948, class_7635.class_7636 comp_949) implements class_2596<Object> {
    @Override
    public String toString() {
        return "chat " + this.comp_945;
    }
}
