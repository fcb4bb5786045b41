// Stand-in for the game's class_638 (ClientWorld); not served, so written here from the mod's calls and the mixins' targets.
package net.minecraft;

public class class_638 extends class_1937 {
    /** Stand-in: the overworld's key, the dimension a new world is in. */
    public static final class_5321<class_1937> OVERWORLD = new class_5321<>("overworld");
    /** Stand-in: this world's dimension. */
    public class_5321<class_1937> dimension = OVERWORLD;

    /** getRegistryKey */
    public class_5321<class_1937> method_27983() {
        return this.dimension;
    }

    /** the world's tick count */
    public long method_75260() {
        return this.time;
    }

    /** addEntity */
    public void method_53875(class_1297 entity) {
        if (!this.entities.contains(entity)) this.entities.add(entity);
    }

    private final class_5455 registries = new class_5455();

    /** getRegistryManager */
    public class_5455 method_30349() {
        return this.registries;
    }

    /** getDamageSources */
    public class_8109 method_48963() {
        return new class_8109();
    }

    private final class_269 scoreboard = new class_269();

    public class_269 method_8428() {
        return this.scoreboard;
    }

    /** getEntityById */
    public class_1297 method_8469(int id) {
        for (class_1297 e : this.entities) if (e.method_5628() == id) return e;
        return null;
    }

    /** removeEntity */
    public void method_2945(int id, class_1297.class_5529 reason) {
        class_1297 e = this.method_8469(id);
        if (e != null) {
            e.method_31472();
            this.entities.remove(e);
        }
    }

    /** getPlayers */
    public java.util.List<class_742> method_18456() {
        java.util.List<class_742> players = new java.util.ArrayList<>();
        for (class_1297 e : this.entities) if (e instanceof class_742 p) players.add(p);
        return players;
    }

    public Iterable<class_1297> method_18112() {
        return java.util.List.copyOf(this.entities);
    }

    /** Stand-in: one world tick (time and every entity). */
    public void tick() {
        this.time++;
        for (class_1297 e : java.util.List.copyOf(this.entities)) {
            if (e.method_31481()) this.entities.remove(e);
            else e.method_5773();
        }
    }

    /** randomBlockDisplayTicks around a position (ambient particles) */
    public void method_2941(int centerX, int centerY, int centerZ) {
        this.field_9229.method_43048(32);
    }

    /** Stand-in: the time of day, the raining flag and how often the color cache was reset. */
    public long timeOfDay;
    public int colorCacheResets;
    private final class_5271 properties = new class_5271();
    private final class_2802 chunkManager = new class_2802(this);

    /** Properties: the level's weather flags */
    public static final class class_5271 {
        private boolean raining;

        /** isRaining */
        public boolean method_156() {
            return this.raining;
        }

        /** setRaining */
        public void method_157(boolean raining) {
            this.raining = raining;
        }
    }

    /** getLevelProperties */
    public class_5271 method_28104() {
        return this.properties;
    }

    /** setTime */
    public void method_29089(long time, long timeOfDay, boolean advanceTimeOfDay) {
        this.time = time;
        this.timeOfDay = timeOfDay;
    }

    /** resetChunkColor: biome colors are computed again */
    public void method_23784() {
        this.colorCacheResets++;
    }

    /** getChunkManager */
    public class_2802 method_2935() {
        return this.chunkManager;
    }
}
