// Stand-in for the game's blaze3d TextureFormat; not served, so written here from the mod's calls.
package com.mojang.blaze3d.textures;

public enum TextureFormat { RGBA8 }
