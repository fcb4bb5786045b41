/*
 * Sends chat lines to the local client that open with a fixed label coloured as a per-character
 * gradient, taking both end colours from the active theme's accent. sendMessage wraps a plain
 * string as text and hands it to sendPrefixedMessage, which builds the label with gradientText and
 * appends the message after it.
 */
package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_5250;

@Environment(EnvType.CLIENT)
public final class Chat implements ClientAccess {
    public static void sendPrefixedMessage(final class_2561 message) {
        // Nothing is sent while client.field_1724 is null, so calls made before it exists are
        // dropped without error.
        if (client.field_1724 != null) {
            // The gradient runs from the accent darkened twice to the accent itself.
            class_2561 prefix = gradientText("BelriVik >> ",
                    Client.instance.getThemeManager().activeTheme().accentColor().darker().darker().getRGB(),
                    Client.instance.getThemeManager().activeTheme().accentColor().getRGB()).method_27661()
                    .method_10852(message);

            client.field_1724.method_7353(prefix, false);
        }
    }
    public static class_2561 gradientText(String label, int color1, int color2) {
        class_5250 c = class_2561.method_43473();
        for (int i = 0; i < label.length(); i++) {
            // Each character's colour sits at i / (length - 1) of the way from color1 to color2;
            // for a 12-character label, character 0 gets color1, character 11 gets color2 and
            // character 6 sits 6/11 of the way.
            int bias = ColorUtils.lerpArgbClamped(color1, color2, (float)i / (float)(label.length() - 1));
            class_2583 color = class_2583.field_24360.method_36139(bias);
            c.method_10852(class_2561.method_43470(String.valueOf(label.charAt(i))).method_27661().method_10862(color));
        }
        return c;
    }
    public static void sendMessage(final String message) {
        sendPrefixedMessage(class_2561.method_43470(message));
    }
}
