/*
 * Captures, saves, opens and copies screenshots in a screenshots folder under the client's
 * field_1697 directory. takeScreenshot grabs the framebuffer through class_318.method_1663 and
 * hands the image to the class_156.method_27958 executor. There saveScreenshot writes it to a
 * uniquely named .png file, records it in last, optionally copies and opens it, and posts chat
 * output back through client.execute. openLastScreenshot and getLastScreenshot read the path
 * saveScreenshot stored.
 */
package app.hud;

import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import javax.imageio.ImageIO;

import net.minecraft.class_1011;
import net.minecraft.class_156;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_2583;
import net.minecraft.class_310;
import net.minecraft.class_318;
import net.minecraft.class_5250;

public final class ScreenshotUtils {
   /**
    * Written on the executor thread by saveScreenshot; volatile so readers on other threads see
    * the newest path.
    */
   private static volatile Path last;
   private static final DateTimeFormatter timestampFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd_HH.mm.ss");

   public static void openLastScreenshot() {
      // Read once into a local so the existence check and the open use the same path.
      Path screenshot = last;
      if (screenshot != null && Files.exists(screenshot)) {
         class_156.method_668().method_60932(screenshot);
      } else {
         Chat.sendMessage("Снимка ещё не было");
      }
   }

   public static void openScreenshotsFolder() {
      Path dir = class_310.method_1551().field_1697.toPath().resolve("screenshots");

      try {
         // Creates the folder first so it can be opened before any screenshot exists; on failure
         // the error goes to chat and nothing is opened.
         Files.createDirectories(dir);
      } catch (IOException e) {
         Chat.sendMessage("Папка снимков не создалась: " + e.getMessage());
         return;
      }

      class_156.method_668().method_60932(dir);
   }

   /**
    * Builds the file name and "папка" as clickable, hover-labelled links; the clipboard suffix is
    * added only when a copy was attempted, showing success or copyError.
    */
   private static class_5250 buildScreenshotMessage(Path file, boolean copied, String copyError) {
      class_5250 message = class_2561.method_43470("Снимок ").method_27661();
      message.method_10852(makeLink(file.getFileName().toString(), file, "Открыть снимок"));
      message.method_10852(class_2561.method_43470(" · "));
      message.method_10852(makeLink("папка", file.getParent(), "Открыть папку со снимками"));
      if (copied) {
         message.method_10852(class_2561.method_43470(copyError == null ? " · в буфере" : " · буфер: " + copyError));
      }

      return message;
   }

   private static class_2561 makeLink(String label, Path target, String hover) {
      return class_2561.method_43470(label)
         .method_10862(
            class_2583.field_24360
               .method_30938(true)
               .method_10958(new class_2558.class_10607(target))
               .method_10949(new class_2568.class_10613(class_2561.method_43470(hover)))
         );
   }

   public static Path getScreenshotsDirectory() {
      return class_310.method_1551().field_1697.toPath().resolve("screenshots");
   }

   /**
    * Turns java.awt.headless off when it is set to true, except on the
    * class_156.class_158.field_1137 platform; the change only matters if AWT has not yet read the
    * property.
    */
   public static void allowAwt() {
      if (class_156.method_668() == class_156.class_158.field_1137) {
         return;
      }

      if ("true".equalsIgnoreCase(System.getProperty("java.awt.headless"))) {
         System.setProperty("java.awt.headless", "false");
      }
   }

   /**
    * Returns null on success and a chat-ready reason otherwise: no file, the field_1137 platform,
    * a headless environment, an unreadable image, or an exception's message, falling back to its
    * class name when the message is blank.
    */
   public static String copyToClipboard(Path file) {
      if (file == null) {
         return "снимка ещё не было";
      } else if (class_156.method_668() == class_156.class_158.field_1137) {
         return "на macOS недоступен";
      } else {
         allowAwt();
         if (GraphicsEnvironment.isHeadless()) {
            return "клиент запущен без графической среды";
         } else {
            try {
               BufferedImage image = ImageIO.read(file.toFile());
               if (image == null) {
                  return "файл не читается как PNG";
               } else {
                  Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new ScreenshotUtils.ImageSelection(toRgbImage(image)), null);
                  return null;
               }
            } catch (Exception e) {
               String msg = e.getMessage();
               return msg != null && !msg.isBlank() ? msg : e.getClass().getSimpleName();
            }
         }
      }
   }

   public static void takeScreenshot(boolean toClipboard, boolean showScreenshotMessage, boolean openScreenshot) {
      class_310 client = class_310.method_1551();
      if (client != null && client.method_1522() != null) {
         Path dir = class_310.method_1551().field_1697.toPath().resolve("screenshots");
         // Nothing happens without a client or framebuffer; saving runs on the method_27958
         // executor, which is why saveScreenshot routes chat output through client.execute.
         class_318.method_1663(client.method_1522(), image -> class_156.method_27958().execute(() -> saveScreenshot(client, image, dir, toClipboard, showScreenshotMessage, openScreenshot)));
      }
   }

   private static void saveScreenshot(class_310 client, class_1011 image, Path dir, boolean toClipboard, boolean showScreenshotMessage, boolean openScreenshot) {
      Path file;
      // try-with-resources closes the captured image whether or not the write succeeds.
      try (class_1011 img = image) {
         Files.createDirectories(dir);
         file = uniqueScreenshotPath(dir);
         img.method_4314(file);
      } catch (IOException e) {
         client.execute(() -> Chat.sendMessage("Снимок не сохранён: " + e.getMessage()));
         return;
      }

      last = file;
      // copyError is null both when copying succeeded and when it was not requested; passing
      // toClipboard lets the message tell the cases apart.
      String copyError = toClipboard ? copyToClipboard(file) : null;
      if (openScreenshot) {
         class_156.method_668().method_60932(file);
      }

      if (showScreenshotMessage) {
         client.execute(() -> Chat.sendPrefixedMessage(buildScreenshotMessage(file, toClipboard, copyError)));
      } else if (copyError != null) {
         client.execute(() -> Chat.sendMessage("Снимок сохранён, но в буфер не попал: " + copyError));
      }
   }

   private ScreenshotUtils() {
   }

   /**
    * Names files by the current time to the second and appends _1, _2 and so on while the name is
    * taken, so a second capture in the same second becomes <stamp>_1.png.
    */
   private static Path uniqueScreenshotPath(Path dir) {
      String stamp = LocalDateTime.now().format(timestampFormatter);
      Path file = dir.resolve(stamp + ".png");
      int i = 1;

      while (Files.exists(file)) {
         file = dir.resolve(stamp + "_" + i + ".png");
         i++;
      }

      return file;
   }

   /**
    * Type 1 is BufferedImage.TYPE_INT_RGB; any other type is redrawn onto a new image of that
    * type, dropping any alpha channel, and the graphics context is disposed even if drawing
    * throws.
    */
   private static BufferedImage toRgbImage(BufferedImage source) {
      if (source.getType() == 1) {
         return source;
      } else {
         BufferedImage rgb = new BufferedImage(source.getWidth(), source.getHeight(), 1);
         Graphics2D g = rgb.createGraphics();

         try {
            g.drawImage(source, 0, 0, null);
         } finally {
            g.dispose();
         }

         return rgb;
      }
   }

   public static Path getLastScreenshot() {
      return last;
   }

   /**
    * Clipboard payload offering only DataFlavor.imageFlavor; requesting any other flavor throws
    * UnsupportedFlavorException.
    */
   private record ImageSelection(Image image) implements Transferable {
      @Override
      public DataFlavor[] getTransferDataFlavors() {
         return new DataFlavor[]{DataFlavor.imageFlavor};
      }

      @Override
      public boolean isDataFlavorSupported(DataFlavor flavor) {
         return DataFlavor.imageFlavor.equals(flavor);
      }

      @Override
      public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
         if (!DataFlavor.imageFlavor.equals(flavor)) {
            throw new UnsupportedFlavorException(flavor);
         } else {
            return this.image;
         }
      }
   }
}
