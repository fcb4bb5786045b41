// Stand-in for the game's class_1043 (a texture backed by a class_1011 image); not served, so written here from the mod's calls.
package net.minecraft;

import com.mojang.blaze3d.textures.GpuTexture;

import java.util.function.Supplier;

public class class_1043 extends class_1044 {
    private final Supplier<String> label;
    private class_1011 image;
    /** Stand-in: how many times the image was uploaded. */
    public int uploads;

    public class_1043(Supplier<String> label, class_1011 image) {
        this.label = label;
        this.image = image;
        this.method_4524();
    }

    public class_1011 method_4525() {
        return this.image;
    }

    /** setImage: the old image is closed. */
    public void method_4526(class_1011 image) {
        if (this.image != null && this.image != image) this.image.close();
        this.image = image;
    }

    /** upload */
    public void method_4524() {
        if (this.field_56974 == null || this.field_56974.getWidth(0) != this.image.method_4307() || this.field_56974.getHeight(0) != this.image.method_4323()) {
            this.field_56974 = new GpuTexture(this.label.get(), this.image.method_4307(), this.image.method_4323());
        }
        this.uploads++;
    }

    @Override
    public void close() {
        if (this.image != null) this.image.close();
        this.image = null;
        super.close();
    }
}
