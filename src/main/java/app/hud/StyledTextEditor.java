package app.hud;

import net.minecraft.class_5348;

/**
 * Masks a text before the game lays it out (TextMaskHook): the password AutoRegLogin hides and the
 * names StreamerMode replaces. Text that needs no masking is returned as it is, styles and all.
 */
public final class StyledTextEditor {
    private StyledTextEditor() {
    }

    public static class_5348 formatText(class_5348 text) {
        if (text == null || Client.instance == null || Client.instance.getModuleManager() == null) {
            return text;
        }
        String plain = text.getString();
        String masked = AutoRegLogin.filterOutgoing(plain);
        StreamerMode streamer = Client.instance.getModuleManager().getModule(StreamerMode.class);
        if (streamer != null) {
            masked = streamer.censor(masked);
        }
        return masked.equals(plain) ? text : class_5348.method_29430(masked);
    }
}
