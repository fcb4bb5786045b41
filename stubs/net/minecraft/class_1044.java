// Stand-in for the game's class_1044 (a texture); not served, so written here from the mod's calls. No GPU memory.
package net.minecraft;

import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

public abstract class class_1044 implements AutoCloseable {
    protected GpuTexture field_56974;
    protected GpuTextureView field_60597;
    protected class_12137 field_63613;

    public GpuTexture method_68004() {
        return this.field_56974;
    }

    @Override
    public void close() {
        if (this.field_56974 != null) this.field_56974.close();
        this.field_56974 = null;
    }

    /** the texture's view */
    public GpuTextureView method_71659() {
        if (this.field_60597 == null && this.field_56974 != null) this.field_60597 = new GpuTextureView(this.field_56974);
        return this.field_60597;
    }
}
