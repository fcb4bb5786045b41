// Stand-in for Mod Menu's ModMenuApi (the "modmenu" entrypoint); not served, so written here from the mod's calls.
package com.terraformersmc.modmenu.api;

public interface ModMenuApi {
    default ConfigScreenFactory<?> getModConfigScreenFactory() {
        return parent -> null;
    }
}
