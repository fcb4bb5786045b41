/*
 * Animates Sodium terrain sections as they appear. The shader text is patched so each section's
 * draw translation gets an eased offset, and at draw time the current GL program receives uniforms
 * for timing and motion. Section add and remove calls record or forget a start time per section in
 * a shared map. updateUniforms is called with a region while its terrain program is bound; it
 * fills a 256-slot start-time array for that region and uploads it with the settings from
 * ChunkAnimatorModule. Uniform locations are cached per GL program, so each name is looked up only
 * once per program.
 */
package app.hud;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.caffeinemc.mods.sodium.client.render.chunk.LocalSectionIndex;
import net.caffeinemc.mods.sodium.client.render.chunk.RenderSection;
import net.caffeinemc.mods.sodium.client.render.chunk.region.RenderRegion;
import net.minecraft.class_310;
import net.minecraft.class_4076;

import org.lwjgl.opengl.GL20C;

public final class ChunkAnimator {
   /**
    * Time base for elapsedMillis. Every stored start time and the uploaded current time are
    * milliseconds since this class loaded, which keeps them within int range.
    */
   private static final long startTimeMillis = System.currentTimeMillis();
   /**
    * Start time per section key. A value of 0 is also the map's "absent" return, and
    * updateStartTimes relies on that.
    */
   private static final Long2IntOpenHashMap chunkStartTimes = new Long2IntOpenHashMap();
   private static final Int2ObjectOpenHashMap<ChunkAnimator.UniformLocations> locationsByProgram = new Int2ObjectOpenHashMap();
   /**
    * Scratch array for one region at a time, refilled by updateStartTimes and uploaded right
    * after. Slot i holds the start time for local section index i, or -1.
    */
   private static final int[] startTimes = new int[256];
   /**
    * Set the first time the module is seen active and never cleared here, so later inactive calls
    * still reach the branch that uploads Enabled = 0.
    */
   private static boolean animating;

   private ChunkAnimator() {
   }

   public static synchronized void markSectionAdded(int x, int y, int z) {
      long key = class_4076.method_18685(x, y, z);
      // putIfAbsent keeps the first recorded time, so a repeated add does not restart the
      // animation. markSectionRemoved forgets the key, so a section that is added again animates
      // anew.
      chunkStartTimes.putIfAbsent(key, elapsedMillis());
   }

   public static synchronized void markSectionRemoved(int x, int y, int z) {
      long key = class_4076.method_18685(x, y, z);
      chunkStartTimes.remove(key);
   }

   public static void updateUniforms(RenderRegion region) {
      boolean active = ChunkAnimatorModule.isActive();
      if (active || animating) {
         // 35725 = GL_CURRENT_PROGRAM
         int program = GL20C.glGetInteger(35725);
         // Uniforms go to whatever program is bound, so the caller must bind the terrain program
         // first. With no program bound there is nothing to set.
         if (program != 0) {
            ChunkAnimator.UniformLocations locations = (ChunkAnimator.UniformLocations)locationsByProgram.get(program);
            if (locations == null) {
               locations = new ChunkAnimator.UniformLocations(program);
               locationsByProgram.put(program, locations);
            }

            if (!active) {
               // Enabled = 0 is sent once per program during each inactive stretch. The active
               // branch clears the flag so it is sent again after the next deactivation.
               if (!locations.disabledUploaded) {
                  locations.setUniformInt("u_BelriVikChunkAnimatorEnabled", 0);
                  locations.disabledUploaded = true;
               }

            } else {
               animating = true;
               locations.disabledUploaded = false;
               int currentTime = elapsedMillis();
               int duration = ChunkAnimatorModule.getDuration();
               // Start times must be filled before the array upload below, because startTimes
               // holds the data of only one region at a time.
               updateStartTimes(region, currentTime, duration);
               locations.setUniformInt("u_BelriVikChunkAnimatorEnabled", 1);
               locations.setUniformInt("u_BelriVikChunkAnimatorCurrentTime", currentTime);
               locations.setUniformInt("u_BelriVikChunkAnimatorDuration", duration);
               locations.setUniformIntArray("u_BelriVikChunkAnimatorStartTimes[0]", startTimes);
               locations.setUniformInt("u_BelriVikChunkAnimatorDirection", ChunkAnimatorModule.getDirection());
               locations.setUniformInt("u_BelriVikChunkAnimatorEasing", ChunkAnimatorModule.getMotionType());
               locations.setUniformFloat("u_BelriVikChunkAnimatorHeight", ChunkAnimatorModule.getDistance());
            }
         }
      }
   }

   public static String transformShaderSource(String source) {
      // The helper turns elapsed/duration into progress and eases it: mode 1 is quadratic, mode 2
      // is an overshooting back curve, and anything else is cubic. It then scales the remainder by
      // the height. With duration 1000 and 500 ms elapsed, cubic gives eased 0.875 and an offset
      // of 0.125 times the height. Direction 1 lifts, 2 pushes horizontally away from the camera,
      // 3 adds a twist, and other values sink.
      String uniformBlock = "uniform int u_BelriVikChunkAnimatorEnabled;\nuniform int u_BelriVikChunkAnimatorCurrentTime;\nuniform int u_BelriVikChunkAnimatorDuration;\nuniform int u_BelriVikChunkAnimatorStartTimes[256];\nuniform int u_BelriVikChunkAnimatorDirection;\nuniform int u_BelriVikChunkAnimatorEasing;\nuniform float u_BelriVikChunkAnimatorHeight;\n\n// Сдвиг секции от её собственного места. base - положение секции относительно камеры: у Sodium\n// u_RegionOffset уже камероцентричен, поэтому горизонтальное направление \"от игрока\" берётся\n// прямо из него, без отдельного юниформа с позицией камеры.\nvec3 belrivik_chunkanimator_offset(vec3 base) {\n    if (u_BelriVikChunkAnimatorEnabled == 0 || u_BelriVikChunkAnimatorDuration <= 0) return vec3(0.0);\n    int startTime = u_BelriVikChunkAnimatorStartTimes[int(_draw_id)];\n    if (startTime < 0) return vec3(0.0);\n    float progress = clamp(float(u_BelriVikChunkAnimatorCurrentTime - startTime) / float(u_BelriVikChunkAnimatorDuration), 0.0, 1.0);\n    if (progress >= 1.0) return vec3(0.0);\n    float rest = 1.0 - progress;\n    float eased;\n    if (u_BelriVikChunkAnimatorEasing == 1) {\n        eased = 1.0 - rest * rest;\n    } else if (u_BelriVikChunkAnimatorEasing == 2) {\n        // easeOutBack: секция чуть проскакивает своё место и возвращается.\n        eased = 1.0 - 2.70158 * rest * rest * rest + 1.70158 * rest * rest;\n    } else {\n        eased = 1.0 - rest * rest * rest;\n    }\n    float amount = (1.0 - eased) * u_BelriVikChunkAnimatorHeight;\n    if (u_BelriVikChunkAnimatorDirection == 1) return vec3(0.0, amount, 0.0);\n    if (u_BelriVikChunkAnimatorDirection >= 2) {\n        // Имя не flat: это зарезервированное слово GLSL (квалификатор интерполяции), и шейдер с\n        // такой переменной не компилируется вовсе — вместе с ним отваливается весь террейн Sodium.\n        vec2 ground = base.xz;\n        float len = length(ground);\n        vec2 dir = len < 0.001 ? vec2(1.0, 0.0) : ground / len;\n        if (u_BelriVikChunkAnimatorDirection == 3) {\n            float turn = (1.0 - eased) * 1.6;\n            dir = vec2(dir.x * cos(turn) - dir.y * sin(turn), dir.x * sin(turn) + dir.y * cos(turn));\n        }\n        return vec3(dir.x * amount, 0.0, dir.y * amount);\n    }\n    return vec3(0.0, -amount, 0.0);\n}\n";
      String bodyTranslation = "    vec3 translation = u_RegionOffset + _get_draw_translation(_draw_id);";
      String patchedTranslation = "    vec3 chunkanimator_base = u_RegionOffset + _get_draw_translation(_draw_id);\n    vec3 translation = chunkanimator_base + belrivik_chunkanimator_offset(chunkanimator_base);";
      // Patching happens only when the exact Sodium translation line is present and the uniforms
      // are not yet declared, so a second pass or an unfamiliar shader comes back unchanged.
      if (source != null && !source.contains("u_BelriVikChunkAnimatorEnabled") && source.contains(bodyTranslation)) {
         // The block goes before main so the uniforms and the helper are declared ahead of their
         // use in the patched translation line.
         source = source.replace("void main() {", uniformBlock + "\nvoid main() {");
         source = source.replace(bodyTranslation, patchedTranslation);
         return source;
      } else {
         return source;
      }
   }

   private static synchronized void updateStartTimes(RenderRegion region, int currentTime, int duration) {
      // -1 marks a section that is not animated
      Arrays.fill(startTimes, -1);
      class_310 client = class_310.method_1551();
      // Integer.MIN_VALUE marks a null field_1724 and makes isWithinRadius return false, so every
      // built section counts as outside the radius.
      int playerX = client.field_1724 == null ? Integer.MIN_VALUE : client.field_1724.method_24515().method_10263();
      int playerZ = client.field_1724 == null ? Integer.MIN_VALUE : client.field_1724.method_24515().method_10260();
      long radiusSquared = ChunkAnimatorModule.getRadiusSquared();

      // 256 must match the shader's u_BelriVikChunkAnimatorStartTimes[256], which is indexed
      // by _draw_id, that is, by this local index.
      for(int localIndex = 0; localIndex < 256; ++localIndex) {
         RenderSection section = region.getSection(localIndex);
         if (section != null && section.isBuilt()) {
            int x = region.getChunkX() + LocalSectionIndex.unpackX(localIndex);
            int y = region.getChunkY() + LocalSectionIndex.unpackY(localIndex);
            int z = region.getChunkZ() + LocalSectionIndex.unpackZ(localIndex);
            // Sections whose centre lies inside the radius get no animation and keep -1.
            if (!isWithinRadius(radiusSquared, playerX, playerZ, x, z)) {
               long key = class_4076.method_18685(x, y, z);
               int startTime = chunkStartTimes.putIfAbsent(key, currentTime);
               // Long2IntOpenHashMap.putIfAbsent returns the default 0 for a new key, so a first
               // sighting reads back the value it just stored. At currentTime 5000 the key gets
               // 5000 and startTime becomes 5000.
               if (startTime == 0) {
                  startTime = chunkStartTimes.get(key);
               }

               // Only sections still mid-animation are uploaded. With start 5000 and duration
               // 1000, the slot is set at 5600 but left at -1 from 6000 on.
               if (currentTime - startTime < duration) {
                  startTimes[localIndex] = startTime;
               }
            }
         }
      }

   }

   private static boolean isWithinRadius(long radiusSquared, int playerX, int playerZ, int chunkX, int chunkZ) {
      // A radius of zero or less, or no position, turns off the exclusion zone.
      if (radiusSquared > 0L && playerX != Integer.MIN_VALUE) {
         // Distance is measured to the centre block of the section column, so chunkX 2 gives 40.
         // Long math keeps the squares from overflowing.
         long dx = playerX - (chunkX * 16L + 8L);
         long dz = playerZ - (chunkZ * 16L + 8L);
         return dx * dx + dz * dz <= radiusSquared;
      } else {
         return false;
      }
   }

   private static int elapsedMillis() {
      // Capped at Integer.MAX_VALUE so the cast cannot wrap negative after about 24.8 days.
      return (int)Math.min(2147483647L, System.currentTimeMillis() - startTimeMillis);
   }

   /**
    * Per-program cache of uniform locations, plus whether the disabled flag has already been sent
    * to that program.
    */
   private static final class UniformLocations {
      private final int programId;
      private final Map<String, Integer> locationCache = new HashMap();
      private boolean disabledUploaded;

      private UniformLocations(int programId) {
         this.programId = programId;
      }

      private void setUniformInt(String name, int value) {
         int location = this.getUniformLocation(name);
         // A location of -1 means the program lacks this uniform, as in an unpatched shader, so
         // the upload is skipped.
         if (location >= 0) {
            GL20C.glUniform1i(location, value);
         }

      }

      private void setUniformIntArray(String name, int[] values) {
         int location = this.getUniformLocation(name);
         if (location >= 0) {
            GL20C.glUniform1iv(location, values);
         }

      }

      private void setUniformFloat(String name, float value) {
         int location = this.getUniformLocation(name);
         if (location >= 0) {
            GL20C.glUniform1f(location, value);
         }

      }

      private int getUniformLocation(String name) {
         Integer cached = (Integer)this.locationCache.get(name);
         if (cached == null) {
            // Results of -1 are cached too, so a missing uniform is queried from GL only once per
            // program.
            cached = GL20C.glGetUniformLocation(this.programId, name);
            this.locationCache.put(name, cached);
         }

         return cached;
      }
   }
}
