// Stand-in for the game's class_9011 (ScoreboardEntry, one sidebar line); not served, so written here from the mod's calls.
package net.minecraft;

public record class_9011(String comp_2127, int comp_2128, class_2561 display) {
    public boolean method_55385() {
        return false;
    }

    /** name: the display text, else the holder's name. */
    public class_2561 method_55387() {
        return this.display != null ? this.display : class_2561.method_43470(this.comp_2127);
    }
}
