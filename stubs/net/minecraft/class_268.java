// Stand-in for the game's class_268 (Team); not served, so written here from the mod's calls.
package net.minecraft;

public record class_268(class_2561 method_1144, class_2561 method_1136) {
}
