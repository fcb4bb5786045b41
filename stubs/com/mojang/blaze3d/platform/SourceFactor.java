// Stand-in for the game's blaze3d SourceFactor; not served, so written here from the mod's calls.
package com.mojang.blaze3d.platform;

public enum SourceFactor { ONE, SRC_ALPHA }
