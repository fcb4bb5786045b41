// Stand-in for the game's blaze3d GpuTexture; not served, so written here from the mod's calls.
package com.mojang.blaze3d.textures;

/** Keeps the size and the pixels last written; no GPU memory. */
public class GpuTexture implements AutoCloseable {
    private final String label;
    private final int width, height;
    private boolean closed;

    public GpuTexture(String label, int width, int height) {
        this.label = label;
        this.width = width;
        this.height = height;
    }

    public String getLabel() { return label; }
    public int getWidth(int mip) { return width >> mip; }
    public int getHeight(int mip) { return height >> mip; }
    public boolean isClosed() { return closed; }
    public TextureFormat getFormat() { return TextureFormat.RGBA8; }
    @Override public void close() { closed = true; }
}
