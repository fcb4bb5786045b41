// Stand-in for the game's class_12123 (a spear's item component: a base tick count and three optional windows); not served,
// so written here from the mod's calls.
package net.minecraft;

import java.util.Optional;

public record class_12123(int comp_4957, Optional<class_12124> comp_4958, Optional<class_12124> comp_4959, Optional<class_12124> comp_4960) {
    public record class_12124(int comp_4965) {
    }
}
