// Stand-in for Fabric Loader's FabricLoader (not served on Maven Central): the mods the launcher read, their
// entrypoints, and the game directory.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.loader.api.entrypoint.EntrypointContainer;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private final List<ModContainer> mods = new ArrayList<>();
    private final Map<String, Object> instances = new HashMap<>();
    private ClassLoader gameLoader = FabricLoader.class.getClassLoader();

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /** The game directory: -Dfabric.gameDir, else the working directory. */
    public Path getGameDir() {
        return Path.of(System.getProperty("fabric.gameDir", ".")).toAbsolutePath().normalize();
    }

    public boolean isModLoaded(String id) {
        return getModContainer(id).isPresent();
    }

    public Optional<ModContainer> getModContainer(String id) {
        return mods.stream().filter(mod -> mod.getMetadata().getId().equals(id)).findFirst();
    }

    public Collection<ModContainer> getAllMods() {
        return List.copyOf(mods);
    }

    /** Creates each entrypoint once per class, through the game's class loader, as Fabric does. */
    public synchronized <T> List<EntrypointContainer<T>> getEntrypointContainers(String key, Class<T> type) {
        List<EntrypointContainer<T>> result = new ArrayList<>();
        for (ModContainer mod : mods) {
            for (String className : mod.entrypoints(key)) {
                Object instance = instances.computeIfAbsent(className, this::create);
                if (type.isInstance(instance)) {
                    result.add(new EntrypointContainer<>(type.cast(instance), mod));
                }
            }
        }
        return result;
    }

    private Object create(String className) {
        try {
            return Class.forName(className, true, gameLoader).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create entrypoint " + className, e);
        }
    }

    /** Launcher side: a mod read from its fabric.mod.json, and the loader its classes come from. */
    public void addMod(ModContainer mod) {
        mods.add(mod);
    }

    public void setGameLoader(ClassLoader loader) {
        this.gameLoader = loader;
    }
}
