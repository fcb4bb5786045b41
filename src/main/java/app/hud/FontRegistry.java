/*
 * Keeps one shared list of font suppliers. get registers FontHolder.regular whenever the list is
 * empty, and the loader holds the same list object, so loadFonts also loads fonts registered after
 * it was created.
 */
package app.hud;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/** The fonts GuiRenderContext draws with; FontPreloader loads them once the game's resources exist. */
public final class FontRegistry {
    private static final FontRegistry INSTANCE = new FontRegistry();
    private final List<Supplier<BitmapFont>> fonts = new ArrayList<>();
    private final FontLoader loader = new FontLoader(this.fonts);

    public static FontRegistry get() {
        // After clear, the next get registers the default font again.
        if (INSTANCE.fonts.isEmpty()) {
            INSTANCE.registerFonts(List.of(FontHolder.regular));
        }
        return INSTANCE;
    }

    public void registerFonts(List<Supplier<BitmapFont>> list) {
        this.fonts.addAll(list);
    }

    public FontLoader getLoader() {
        return this.loader;
    }

    public void flush() {
    }

    public void clear() {
        this.fonts.clear();
    }
}
