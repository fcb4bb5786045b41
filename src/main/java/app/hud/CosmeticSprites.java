/*
 * Lazily parses a text atlas resource into a map from sprite name to a Sprite holding normalized
 * texture coordinates, then serves lookups from that map. Every public getter except
 * getMissingSprites first calls the synchronized loadAtlas, which does the parsing only once. The
 * atlas size can come from a header line and is used to divide each region's pixel rectangle into
 * the 0..1 range. Names asked for but not found are collected in a shared set, and such lookups
 * fall back to a single-point sample of the "white" region.
 */
package app.hud;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

public final class CosmeticSprites {
   private static final String ATLAS_PATH = "/assets/belrivik/images/cosmetics/atlas.txt";
   /**
    * Filled only inside loadAtlas; after the first load it is only read.
    */
   private static final Map<String, Sprite> atlasRegions = new HashMap<>();
   /**
    * Concurrent and sorted, so getSprite can add to it from any thread and readers see names in
    * order.
    */
   private static final Set<String> missingSprites = new ConcurrentSkipListSet<>();
   /**
    * These defaults stay in effect when the resource has no "atlas" header line.
    */
   private static int atlasWidth = 1024;
   private static int atlasHeight = 1024;
   /**
    * Set before parsing starts, so a load that fails part-way is never retried and keeps whatever
    * regions it already parsed.
    */
   private static boolean loaded = false;

   private CosmeticSprites() {
   }

   public static Sprite getSprite(String name) {
      loadAtlas();
      Sprite region = atlasRegions.get(name);
      if (region == null) {
         // The miss is recorded on every call, but duplicates collapse because this is a set.
         missingSprites.add(name);
         return getWhiteSprite();
      } else {
         return region;
      }
   }

   public static int getAtlasWidth() {
      loadAtlas();
      return atlasWidth;
   }

   public static int getAtlasHeight() {
      loadAtlas();
      return atlasHeight;
   }

   /**
    * Collapses the white region to its centre so every sample hits the same point. Returns
    * Sprite.ZERO when there is no "white" entry.
    */
   public static Sprite getWhiteSprite() {
      loadAtlas();
      Sprite white = atlasRegions.get("white");
      if (white == null) {
         return Sprite.ZERO;
      } else {
         float cu = (white.getMinU() + white.getMaxU()) * 0.5F;
         float cv = (white.getMinV() + white.getMaxV()) * 0.5F;
         return new Sprite(cu, cv, cu, cv);
      }
   }

   public static Set<String> getSpriteNames() {
      loadAtlas();
      // A read-only view backed by the map, not a copy.
      return Collections.unmodifiableSet(atlasRegions.keySet());
   }

   public static boolean hasSprite(String name) {
      loadAtlas();
      return atlasRegions.containsKey(name);
   }

   private static synchronized void loadAtlas() {
      if (!loaded) {
         loaded = true;

         // A missing resource gives an empty map. An IOException or a malformed number stops
         // parsing, and the catch below discards it silently.
         try {
            InputStream atlasData = CosmeticSprites.class.getResourceAsStream("/assets/belrivik/images/cosmetics/atlas.txt");

            try {
               if (atlasData != null) {
                  BufferedReader reader = new BufferedReader(new InputStreamReader(atlasData, StandardCharsets.UTF_8));

                  String line;
                  while((line = reader.readLine()) != null) {
                     // Lines with fewer than three tokens are skipped. Lines that are not headers
                     // need five tokens: name, x, y, width, height.
                     String[] parts = line.trim().split("\\s+");
                     if (parts.length >= 3) {
                        // The header has to come before the region lines, because each region is
                        // divided by whatever size is in effect when it is read.
                        if (parts[0].equals("atlas")) {
                           atlasWidth = Integer.parseInt(parts[1]);
                           atlasHeight = Integer.parseInt(parts[2]);
                        } else if (parts.length >= 5) {
                           int x = Integer.parseInt(parts[1]);
                           int y = Integer.parseInt(parts[2]);
                           int width = Integer.parseInt(parts[3]);
                           int height = Integer.parseInt(parts[4]);
                           // Each edge is pulled half a pixel inward. For x=0 and width=16 on a
                           // 1024-wide atlas, u runs from 0.5/1024 to 15.5/1024.
                           float epsilon = 0.5F;
                           // A duplicate name replaces the earlier entry.
                           atlasRegions.put(parts[0], new Sprite(((float)x + epsilon) / (float)atlasWidth, ((float)y + epsilon) / (float)atlasHeight, ((float)x + (float)width - epsilon) / (float)atlasWidth, ((float)y + (float)height - epsilon) / (float)atlasHeight));
                        }
                     }
                  }
               }
            } finally {
               if (atlasData != null) {
                  atlasData.close();
               }

            }
         } catch (IOException | RuntimeException e) {
            
         }

      }
   }

   /**
    * Returns the live concurrent set itself, so callers see later misses and can change its
    * contents.
    */
   public static Set<String> getMissingSprites() {
      return missingSprites;
   }
}
