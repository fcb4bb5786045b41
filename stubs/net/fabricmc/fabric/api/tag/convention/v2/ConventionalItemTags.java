// Stand-in for Fabric API's ConventionalItemTags (the shared "c" item tags); not served, so written here from the mod's calls.
package net.fabricmc.fabric.api.tag.convention.v2;

import net.minecraft.class_1792;
import net.minecraft.class_6862;

public final class ConventionalItemTags {
    public static final class_6862<class_1792> RODS = new class_6862<>("c:rods");
    public static final class_6862<class_1792> TOOLS = new class_6862<>("c:tools");
    public static final class_6862<class_1792> MACE_TOOLS = new class_6862<>("c:mace_tools");

    private ConventionalItemTags() {
    }
}
