package app.hud;

import java.util.List;
import java.util.function.Supplier;

/** Loads the registered fonts (their atlas textures and metrics) in one go. */
public final class FontLoader {
    private final List<Supplier<BitmapFont>> fonts;
    private boolean loaded;

    FontLoader(List<Supplier<BitmapFont>> fonts) {
        this.fonts = fonts;
    }

    public boolean isLoaded() {
        return this.loaded;
    }

    public void loadFonts() {
        this.fonts.forEach(Supplier::get);
        this.loaded = true;
    }
}
