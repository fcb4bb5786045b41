// Stand-in for the game's class_12138 (the sampler cache of RenderSystem); not served, so written here from the mod's calls.
package net.minecraft;

import com.mojang.blaze3d.textures.AddressMode;
import com.mojang.blaze3d.textures.FilterMode;

public class class_12138 {
    public class_12137 method_75294(FilterMode filter) { return new class_12137(filter); }
    public class_12137 method_75293(AddressMode u, AddressMode v, FilterMode min, FilterMode mag, boolean mipmaps) { return new class_12137(mag); }
}
