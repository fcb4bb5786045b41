// Stand-in for the game's class_7608 (MessageBody); not served, so written here from the mod's calls.
package net.minecraft;

import java.time.Instant;

public record class_7608(String comp_921, Instant comp_922, long comp_923, class_7635 comp_924) {
}
