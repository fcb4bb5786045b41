// Stand-in for the game's class_276 (the framebuffer); not served, so written here from the mod's calls. No GPU storage.
package net.minecraft;

public class class_276 {
    public int field_1482;
    public int field_1481;

    /** Stand-in: the attachments are plain texture records with no GPU memory. */
    protected com.mojang.blaze3d.textures.GpuTexture colorTexture, depthTexture;
    protected com.mojang.blaze3d.textures.GpuTextureView colorView, depthView;
    /** whether it has a depth attachment */
    public boolean field_1478;
    private final String label;

    public class_276(int width, int height) {
        this("framebuffer", width, height, true);
    }

    protected class_276(String label, int width, int height, boolean useDepth) {
        this.label = label;
        this.field_1478 = useDepth;
        this.method_1234(width, height);
    }

    /** resize: (re)creates the attachments */
    public void method_1234(int width, int height) {
        this.field_1482 = width;
        this.field_1481 = height;
        this.colorTexture = new com.mojang.blaze3d.textures.GpuTexture(this.label + " color", width, height);
        this.colorView = new com.mojang.blaze3d.textures.GpuTextureView(this.colorTexture);
        this.depthTexture = this.field_1478 ? new com.mojang.blaze3d.textures.GpuTexture(this.label + " depth", width, height) : null;
        this.depthView = this.field_1478 ? new com.mojang.blaze3d.textures.GpuTextureView(this.depthTexture) : null;
    }

    /** delete */
    public void method_1238() {
        if (this.colorTexture != null) this.colorTexture.close();
        if (this.depthTexture != null) this.depthTexture.close();
    }

    /** color attachment */
    public com.mojang.blaze3d.textures.GpuTexture method_30277() {
        return this.colorTexture;
    }

    /** depth attachment */
    public com.mojang.blaze3d.textures.GpuTexture method_30278() {
        return this.depthTexture;
    }

    /** color attachment view */
    public com.mojang.blaze3d.textures.GpuTextureView method_71639() {
        return this.colorView;
    }

    /** depth attachment view */
    public com.mojang.blaze3d.textures.GpuTextureView method_71640() {
        return this.depthView;
    }
}
