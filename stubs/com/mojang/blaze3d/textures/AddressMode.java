// Stand-in for the game's blaze3d AddressMode; not served, so written here from the mod's calls.
package com.mojang.blaze3d.textures;

public enum AddressMode { CLAMP_TO_EDGE }
