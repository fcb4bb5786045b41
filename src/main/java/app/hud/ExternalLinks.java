/*
 * Opens the two community links, or any URL, in an external browser. It tries
 * class_156.method_668().method_670 first, and on any Throwable falls back to the Windows rundll32
 * url.dll FileProtocolHandler command.
 */
package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_156;

@Environment(EnvType.CLIENT)
public final class ExternalLinks {
   public static final String DISCORD_URL = "https://dsc.example/community";
   /**
    * The same targets as the full URL constants, without the scheme prefix.
    */
   public static final String DISCORD_SHORT_URL = "dsc.example/community";
   public static final String TELEGRAM_URL = "https://tg.example/community_news";
   public static final String TELEGRAM_SHORT_URL = "tg.example/community_news";

   private ExternalLinks() {
   }

   public static void openDiscord() {
      openUrl("https://dsc.example/community");
   }

   public static void openTelegram() {
      openUrl("https://tg.example/community_news");
   }

   public static void openUrl(String url) {
      try {
         class_156.method_668().method_670(url);
      } catch (Throwable nativeFailure) {
         try {
            new ProcessBuilder(new String[]{"rundll32", "url.dll,FileProtocolHandler", url}).start();
         } catch (Exception ignored) {
         }

      }
   }
}
