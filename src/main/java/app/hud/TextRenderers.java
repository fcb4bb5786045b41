package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** The text renderers the HUD, the ClickGui and the drag overlay share. */
@Environment(EnvType.CLIENT)
public final class TextRenderers {
    public static final WrappingTextRenderer textRenderer = new WrappingTextRenderer("regular");
    public static final WrappingTextRenderer symbolRenderer = new WrappingTextRenderer("regular");
    public static final WrappingTextRenderer markRenderer = new WrappingTextRenderer("regular");

    private TextRenderers() {
    }
}
