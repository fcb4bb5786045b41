// Stand-in for Fabric API's WorldRenderContext; not served, so written here from the mod's calls (CosmeticRenderer).
package net.fabricmc.fabric.api.client.rendering.v1.world;

import net.minecraft.class_11659;
import net.minecraft.class_4587;
import net.minecraft.class_757;

public interface WorldRenderContext {
    class_757 gameRenderer();

    class_11659 commandQueue();

    class_4587 matrices();
}
