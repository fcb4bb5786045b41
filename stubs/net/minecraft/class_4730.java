// Stand-in for the game's class_4730 (SpriteIdentifier); not served, so written here from the mod's calls.
package net.minecraft;

import java.util.function.Function;

public record class_4730(class_2960 comp_0, class_2960 comp_1) {
    public class_1921 method_24146(Function<class_2960, class_1921> layerFactory) {
        return layerFactory.apply(this.comp_0);
    }
}
