package app.hud;

import com.mojang.blaze3d.shaders.ShaderType;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;

import org.jspecify.annotations.Nullable;

/**
 * Sources of the mod's own shaders, read from the mod jar at
 * assets/&lt;namespace&gt;/shaders/&lt;path&gt;.vsh|.fsh, so they load whatever resource packs are
 * active. The game's own ids are left to the game.
 */
@Environment(EnvType.CLIENT)
public final class ShaderSources {
    private static final Map<String, Optional<String>> cache = new ConcurrentHashMap<>();

    private ShaderSources() {
    }

    public static @Nullable String embeddedSource(class_2960 id, ShaderType type) {
        if ("minecraft".equals(id.method_12836())) return null;
        String path = "/assets/" + id.method_12836() + "/shaders/" + id.method_12832() + (type == ShaderType.VERTEX ? ".vsh" : ".fsh");
        return cache.computeIfAbsent(path, ShaderSources::read).orElse(null);
    }

    private static Optional<String> read(String path) {
        try (InputStream in = ShaderSources.class.getResourceAsStream(path)) {
            return in == null ? Optional.empty() : Optional.of(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            return Optional.empty();
        }
    }
}
