/*
 * Defines five accessory kinds, each with a lowercase lookup key, a Russian display name and four
 * float parameters (angle, radius, width, height); fromKey turns text back into a kind.
 */
package app.hud;

public enum Accessory {
   WINGS("wings", "Крылья", 180.0F, 12.0F, 0.8F, 1.2F),
   HALO("halo", "Нимбы", 25.0F, 8.0F, 1.7F, 1.95F),
   HEAD("head", "Головные уборы", 25.0F, 10.0F, 1.45F, 1.8F),
   CAPE("cape", "Плащи", 180.0F, 8.0F, 1.0F, 0.95F),
   AURA("aura", "Ауры", 30.0F, 12.0F, 0.95F, 0.95F);

   public final String key;
   public final String displayName;
   public final float angle;
   public final float radius;
   public final float width;
   public final float height;

   /**
    * Checks each constant in declaration order with a case-insensitive key match, so "HALO" finds
    * HALO; null input or an unknown key returns null, and callers must check for it.
    */
   public static Accessory fromKey(String value) {
      if (value == null) {
         return null;
      } else {
         for (Accessory accessory : values()) {
            if (accessory.key.equalsIgnoreCase(value)) {
               return accessory;
            }
         }

         return null;
      }
   }

   private Accessory(String key, String displayName, float angle, float radius, float width, float height) {
      this.key = key;
      this.displayName = displayName;
      this.angle = angle;
      this.radius = radius;
      this.width = width;
      this.height = height;
   }
}
