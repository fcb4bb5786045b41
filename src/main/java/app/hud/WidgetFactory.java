/*
 * Non-instantiable static factory whose methods each return a newly constructed builder, so
 * callers never share builder state.
 */
package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(value=EnvType.CLIENT)
public final class WidgetFactory {
    public static CapeBuilder createPanel() {
        return new CapeBuilder();
    }

    public static NotificationBuilder createSlider() {
        return new NotificationBuilder();
    }

    public static ModuleSettingsBuilder createToggle() {
        return new ModuleSettingsBuilder();
    }

    /**
     * Returns the same builder type as createImage, but each call gets its own instance.
     */
    public static TextureQuadBuilder createLabel() {
        return new TextureQuadBuilder();
    }

    public static TextureQuadBuilder createImage() {
        return new TextureQuadBuilder();
    }

    public static EffectBuilder createButton() {
        return new EffectBuilder();
    }

    private WidgetFactory() {
    }
}
