// Launcher stand-in (Fabric's loader does this): defines the game's and the mod's classes from the project's own
// class folders and passes their bytes through the mixin transformer; libraries and the JDK load as usual.
package launcher;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

final class GameClassLoader extends ClassLoader {
    /** Shared with the launcher's side, so they are never defined twice. */
    private static final String[] SHARED = {"launcher.", "net.fabricmc.api.", "net.fabricmc.loader.", "org.junit.", "org.opentest4j."};
    private IMixinTransformer transformer;

    static {
        registerAsParallelCapable();
    }

    GameClassLoader(ClassLoader parent) {
        super("game", parent);
    }

    void setTransformer(IMixinTransformer transformer) {
        this.transformer = transformer;
    }

    boolean isLoaded(String name) {
        return findLoadedClass(name) != null;
    }

    /** The class file from a class folder (not a jar), or null when the class is a library's, the JDK's or shared. */
    static URL ownClassFile(ClassLoader parent, String name) {
        for (String prefix : SHARED) {
            if (name.startsWith(prefix)) {
                return null;
            }
        }
        URL url = parent.getResource(name.replace('.', '/') + ".class");
        return url != null && "file".equals(url.getProtocol()) ? url : null;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                byte[] bytes = null;
                URL url = ownClassFile(getParent(), name);
                if (url != null) {
                    try (InputStream in = url.openStream()) {
                        bytes = in.readAllBytes();
                    } catch (IOException e) {
                        throw new ClassNotFoundException(name, e);
                    }
                    if (transformer != null) {
                        bytes = transformer.transformClassBytes(name, name, bytes);
                    }
                } else if (transformer != null && !name.startsWith("java.")) {
                    bytes = transformer.generateClass(MixinEnvironment.getCurrentEnvironment(), name);
                }
                c = bytes != null ? defineClass(name, bytes, 0, bytes.length) : getParent().loadClass(name);
            }
            if (resolve) {
                resolveClass(c);
            }
            return c;
        }
    }
}
