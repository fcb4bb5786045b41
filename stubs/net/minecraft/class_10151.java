// Stand-in for the game's class_10151 (ShaderLoader) and its class_10170 (the loaded shader sources); not served, so written
// here from ShaderSourceHook's target.
package net.minecraft;

import com.mojang.blaze3d.shaders.ShaderType;
import java.util.Map;

public class class_10151 {
    public static class class_10170 {
        private final Map<class_2960, String> sources;

        public class_10170(Map<class_2960, String> sources) {
            this.sources = sources;
        }

        /** a shader's source by id and type */
        public String method_68498(class_2960 id, ShaderType type) {
            return this.sources.get(id);
        }
    }
}
