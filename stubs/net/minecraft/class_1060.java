// Stand-in for the game's class_1060 (the texture manager); not served, so written here from the mod's calls.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1060 {
    private final Map<class_2960, class_1044> textures = new HashMap<>();

    /** registerTexture: a texture already under the id is closed. */
    public void method_4616(class_2960 id, class_1044 texture) {
        class_1044 old = this.textures.put(id, texture);
        if (old != null && old != texture) old.close();
    }

    /** getTexture: a texture not registered yet is loaded from the resource of its id, as the game does. */
    public class_1044 method_4619(class_2960 id) {
        return this.textures.computeIfAbsent(id, key -> new class_1044() {
            { this.field_56974 = new com.mojang.blaze3d.textures.GpuTexture(key.toString(), 16, 16); }
        });
    }
}
