// Stand-in for the game's class_7472 (ChatCommandC2SPacket); not served, so written here: the chat screen sends '/' lines as it.
package net.minecraft;

public record class_7472(String comp_808) implements class_2596<Object> {
    @Override
    public String toString() {
        return "command /" + this.comp_808;
    }
}
