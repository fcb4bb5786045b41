// Stand-in for Sodium's RenderSection (a 16³ chunk section); Sodium is not served, so written here from the mod's calls.
package net.caffeinemc.mods.sodium.client.render.chunk;

public class RenderSection {
    private boolean built;

    public boolean isBuilt() { return built; }
    public void setBuilt(boolean built) { this.built = built; }
}
