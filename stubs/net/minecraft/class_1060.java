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

    /**
     * getTexture: a texture not registered yet is loaded from the resource of its id, as the game does. A mod's own id
     * (its namespace has assets on the class path) is read from its image; one that can't be read is reported and gets
     * the 16×16 missing texture. The game's own ids (its art isn't here) get a blank 16×16 placeholder.
     */
    public class_1044 method_4619(class_2960 id) {
        return this.textures.computeIfAbsent(id, key -> {
            String label = key.toString();
            int width = 16, height = 16;
            if (class_1060.class.getResource("/assets/" + key.method_12836() + "/") != null) {
                try (java.io.InputStream in = class_310.method_1551().method_1478().open(key); class_1011 image = class_1011.method_4309(in)) {
                    width = image.method_4307();
                    height = image.method_4323();
                } catch (java.io.IOException | RuntimeException e) {
                    System.out.println("[warn] Failed to load texture: " + key + " (" + e + ")");
                    label = "missingno";
                }
            }
            com.mojang.blaze3d.textures.GpuTexture texture = new com.mojang.blaze3d.textures.GpuTexture(label, width, height);
            return new class_1044() {
                { this.field_56974 = texture; }
            };
        });
    }
}
