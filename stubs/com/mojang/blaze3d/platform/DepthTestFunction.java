// Stand-in for the game's blaze3d DepthTestFunction; not served, so written here from the mod's calls.
package com.mojang.blaze3d.platform;

public enum DepthTestFunction { NO_DEPTH_TEST, LEQUAL_DEPTH_TEST }
