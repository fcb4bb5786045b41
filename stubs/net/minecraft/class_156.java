// Stand-in for the game's class_156 (Util); not served, so written here from the mod's calls. Opening a URL or path is recorded, not done.
package net.minecraft;

import java.net.URI;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

public class class_156 {
    /** Stand-in: every URL, URI or path the mod asked the system to open, in order. */
    public static final List<String> OPENED = new CopyOnWriteArrayList<>();

    public static long method_658() {
        return System.nanoTime() / 1_000_000L;
    }

    public static class_158 method_668() {
        return System.getProperty("os.name", "").toLowerCase().contains("mac") ? class_158.field_1137 : class_158.field_1133;
    }

    /** The IO worker; the stand-in runs each task at once on the calling thread. */
    public static Executor method_27958() {
        return Runnable::run;
    }

    public enum class_158 {
        field_1133,
        /** macOS. */
        field_1137;

        public void method_670(String url) {
            open(url);
        }

        public void method_673(URI uri) {
            open(uri.toString());
        }

        public void method_60932(Path path) {
            open(path.toUri().toString());
        }

        private static void open(String target) {
            OPENED.add(target);
            System.out.println("[open] " + target);
        }
    }
}
