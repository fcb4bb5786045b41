// Stand-in for Mod Menu's ConfigScreenFactory; not served, so written here from the mod's calls.
package com.terraformersmc.modmenu.api;

import net.minecraft.class_437;

@FunctionalInterface
public interface ConfigScreenFactory<S extends class_437> {
    S create(class_437 parent);
}
