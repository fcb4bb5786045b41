// Stand-in for the game's blaze3d DestFactor; not served, so written here from the mod's calls.
package com.mojang.blaze3d.platform;

public enum DestFactor { ONE, ONE_MINUS_SRC_ALPHA }
