package app.hud;

import java.util.function.Supplier;

import com.google.common.base.Suppliers;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * The fonts the HUD and screens draw with, loaded on first use from belrivik:fonts/&lt;id&gt;.png/.json.
 * Every face reads the one bundled atlas, "regular".
 */
@Environment(EnvType.CLIENT)
public final class FontHolder {
    public static final Supplier<BitmapFont> regular = load("regular");
    public static final Supplier<BitmapFont> REGULAR = regular, font = regular, current = regular, instance = regular,
            INSTANCE = regular, textFont = regular, iconFont = regular, bold = regular, montserrat = regular, sfPro = regular,
            suisseIntMedium = regular, suisseIntRegular = regular, fonts = regular, titleFont = regular, bodyFont = regular,
            labelFont = regular, smallFont = regular, primary = regular;

    private static Supplier<BitmapFont> load(String id) {
        return Suppliers.memoize(() -> BitmapFont.builder().setName(id).setAtlasId(id).setMetricsId(id).build());
    }

    private FontHolder() {
    }
}
