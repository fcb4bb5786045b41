// Launcher stand-in: does the host's part as Fabric's loader and the game would. It reads fabric.mod.json, applies
// the mod's mixin configs with sponge-mixin, starts MixinExtras, runs the stand-in game's main class through the
// transforming class loader, and calls each `client` entrypoint from inside the game client's constructor.
package launcher;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.llamalad7.mixinextras.MixinExtrasBootstrap;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.Version;
import net.fabricmc.loader.api.entrypoint.EntrypointContainer;
import net.fabricmc.loader.api.metadata.ModMetadata;
import org.lwjgl.glfw.GLFW;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.lwjgl.opengl.GL;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

public final class Launcher {
    /** Each mixin of the configs, with the classes it targets. */
    public static final Map<String, List<String>> MIXIN_TARGETS = new LinkedHashMap<>();
    static GameClassLoader loader;

    private Launcher() {
    }

    public static void main(String[] args) throws Throwable {
        Class<?> main = Class.forName("net.minecraft.client.main.Main", true, init());
        main.getMethod("main", String[].class).invoke(null, (Object) args);
    }

    /** Sets up the mod and Mixin once; returns the class loader the game and the mod run in. */
    public static synchronized ClassLoader init() throws Exception {
        if (loader != null) {
            return loader;
        }
        ClassLoader parent = Launcher.class.getClassLoader();
        loader = new GameClassLoader(parent);
        FabricLoader.getInstance().setGameLoader(loader);
        Thread.currentThread().setContextClassLoader(loader);
        List<String> configs = new ArrayList<>();
        try (InputStream in = parent.getResourceAsStream("fabric.mod.json")) {
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            Map<String, List<String>> entrypoints = new LinkedHashMap<>();
            json.getAsJsonObject("entrypoints").entrySet().forEach(entry -> entrypoints.put(entry.getKey(),
                    entry.getValue().getAsJsonArray().asList().stream().map(JsonElement::getAsString).toList()));
            json.getAsJsonArray("mixins").forEach(config -> configs.add(config.getAsString()));
            FabricLoader.getInstance().addMod(new ModContainer(new ModMetadata(json.get("id").getAsString(),
                    json.get("name").getAsString(), new Version(json.get("version").getAsString())), entrypoints));
        }
        // -Dstandin.sodium=true: Sodium's stand-in (stubs/net/caffeinemc) is loaded too, as the mod `sodium`.
        if (Boolean.getBoolean("standin.sodium")) {
            FabricLoader.getInstance().addMod(new ModContainer(new ModMetadata("sodium", "Sodium", new Version("stand-in")),
                    Map.of("client", List.of("net.caffeinemc.mods.sodium.client.SodiumEntrypoint"))));
        }
        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        configs.forEach(Mixins::addConfiguration);
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        loader.setTransformer(MixinService.transformerFactory.createTransformer());
        MixinExtrasBootstrap.init();
        for (String config : configs) {
            applyAllMixins(config);
        }
        return loader;
    }

    /** Loads every target of a mixin config now, so a mixin that fails to apply stops the launch with its name. */
    private static void applyAllMixins(String config) throws Exception {
        JsonObject json;
        try (InputStream in = loader.getResourceAsStream(config)) {
            json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        String pkg = json.get("package").getAsString() + ".";
        for (String side : new String[] {"mixins", "client"}) {
            if (!json.has(side)) {
                continue;
            }
            for (JsonElement mixin : json.getAsJsonArray(side)) {
                ClassNode node = new MixinService().getClassNode(pkg + mixin.getAsString());
                List<String> targets = MIXIN_TARGETS.computeIfAbsent(pkg + mixin.getAsString(), key -> new ArrayList<>());
                for (AnnotationNode annotation : node.invisibleAnnotations) {
                    if (annotation.desc.equals("Lorg/spongepowered/asm/mixin/Mixin;")) {
                        for (int i = 0; i < annotation.values.size(); i += 2) {
                            if (!List.of("value", "targets").contains(annotation.values.get(i))) {
                                continue;
                            }
                            for (Object target : (List<?>) annotation.values.get(i + 1)) {
                                String name = (target instanceof Type type ? type.getClassName() : target.toString()).replace('/', '.');
                                targets.add(name);
                                Class.forName(name, false, loader);
                            }
                        }
                    }
                }
            }
        }
    }

    /** Called by the game client at the end of its constructor, as Fabric calls client entrypoints. */
    public static void startClient(Object client) {
        openWindow(client);
        for (EntrypointContainer<ClientModInitializer> entry
                : FabricLoader.getInstance().getEntrypointContainers("client", ClientModInitializer.class)) {
            entry.getEntrypoint().onInitializeClient();
        }
    }

    /** Where a display is at hand, the game's window is a real (hidden) GLFW window with a GL context. */
    private static void openWindow(Object client) {
        if (System.getenv("DISPLAY") == null || !GLFW.glfwInit()) {
            return;
        }
        GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_FALSE);
        long handle = GLFW.glfwCreateWindow(854, 480, "Minecraft", 0, 0);
        if (handle == 0) {
            return;
        }
        GLFW.glfwMakeContextCurrent(handle);
        GL.createCapabilities();
        try {
            Object window = client.getClass().getMethod("method_22683").invoke(client);
            window.getClass().getField("handle").setLong(window, handle);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("The game has no window to hold the GLFW handle", e);
        }
    }
}
