// Stand-in for the game's class_12137 (a GPU sampler); not served, so written here from the mod's calls.
package net.minecraft;

import com.mojang.blaze3d.textures.FilterMode;

public record class_12137(FilterMode filter) {
}
