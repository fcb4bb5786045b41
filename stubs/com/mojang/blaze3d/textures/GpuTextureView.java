// Stand-in for the game's blaze3d GpuTextureView; not served, so written here from the mod's calls.
package com.mojang.blaze3d.textures;

public class GpuTextureView implements AutoCloseable {
    private final GpuTexture texture;
    private boolean closed;

    public GpuTextureView(GpuTexture texture) {
        this.texture = texture;
    }

    public GpuTexture texture() { return texture; }
    public int getWidth(int mip) { return texture.getWidth(mip); }
    public int getHeight(int mip) { return texture.getHeight(mip); }
    public boolean isClosed() { return closed; }
    @Override public void close() { closed = true; }
}
