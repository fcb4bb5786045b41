// Stand-in for Sodium's RenderSectionManager (the sections in view, kept in their regions); not served, so written here from
// the terrain renderer's calls and ChunkAnimator's mixin targets.
package net.caffeinemc.mods.sodium.client.render.chunk;

import java.util.HashMap;
import java.util.Map;

import net.caffeinemc.mods.sodium.client.render.chunk.region.RenderRegion;
import net.minecraft.class_4076;

public class RenderSectionManager {
    /** Stand-in: the regions holding sections, by their first section (public so the terrain renderer can walk them). */
    public final Map<Long, RenderRegion> regions = new HashMap<>();

    /** a section came into view; here it is built at once */
    public void onSectionAdded(int x, int y, int z) {
        int cx = x & ~7, cy = y & ~3, cz = z & ~7;
        RenderSection section = new RenderSection();
        section.setBuilt(true);
        this.regions.computeIfAbsent(class_4076.method_18685(cx, cy, cz), key -> new RenderRegion(cx, cy, cz)).setSection(LocalSectionIndex.pack(x, y, z), section);
    }

    public void onSectionRemoved(int x, int y, int z) {
        RenderRegion region = this.regions.get(class_4076.method_18685(x & ~7, y & ~3, z & ~7));
        if (region != null) region.setSection(LocalSectionIndex.pack(x, y, z), null);
    }
}
