// Stand-in for the game's class_318 (the screenshot recorder); not served, so written here from the mod's calls and ScreenshotHook's target.
package net.minecraft;

import java.io.File;
import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.function.Consumer;

public class class_318 {
    /** Vanilla capture (F2): saves gameDir/screenshots/<time>.png and reports through the consumer. */
    public static void method_1659(File gameDir, class_276 framebuffer, Consumer<class_2561> messageReceiver) {
        method_1663(framebuffer, image -> {
            File file = new File(new File(gameDir, "screenshots"), LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd_HH.mm.ss")) + ".png");
            try (image) {
                file.getParentFile().mkdirs();
                image.method_4314(file.toPath());
                messageReceiver.accept(class_2561.method_43470("Saved screenshot as " + file.getName()));
            } catch (IOException e) {
                messageReceiver.accept(class_2561.method_43470("Couldn't save screenshot: " + e.getMessage()));
            }
        });
    }

    /** Reads the framebuffer into a new image (the stand-in draws no pixels, so it is opaque black). */
    public static void method_1663(class_276 framebuffer, Consumer<class_1011> consumer) {
        class_1011 image = new class_1011(framebuffer.field_1482, framebuffer.field_1481, false);
        for (int y = 0; y < framebuffer.field_1481; y++) {
            for (int x = 0; x < framebuffer.field_1482; x++) {
                image.method_61941(x, y, 0xFF000000);
            }
        }
        consumer.accept(image);
    }
}
