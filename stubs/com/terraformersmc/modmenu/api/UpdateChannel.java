// Stand-in for Mod Menu's UpdateChannel (used by the project's UpdateInfo); not served, so written here from the mod's calls.
package com.terraformersmc.modmenu.api;

public enum UpdateChannel {
    ALPHA, BETA, RELEASE
}
