// Stand-in for the game's blaze3d ShaderType; not served, so written here from the mod's calls.
package com.mojang.blaze3d.shaders;

public enum ShaderType { VERTEX, FRAGMENT }
