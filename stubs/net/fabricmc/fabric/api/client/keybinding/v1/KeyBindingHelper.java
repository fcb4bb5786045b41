// Stand-in for Fabric API's KeyBindingHelper; not served, so written here from the mod's calls.
package net.fabricmc.fabric.api.client.keybinding.v1;

import net.minecraft.class_304;
import net.minecraft.class_3675;

public final class KeyBindingHelper {
    private KeyBindingHelper() {
    }

    /** The key a binding is bound to now (codes from 1330 up are mouse buttons, as the mod writes them). */
    public static class_3675.class_306 getBoundKeyOf(class_304 binding) {
        return binding.boundKey();
    }
}
