// Stand-in for the game's class_1297 (Entity); not served, so written here from the mod's calls and the mixins' targets.
// Holds position, motion, rotation and flags as plain state.
package net.minecraft;

/**
 * Size, eye height and bounding box are fixed values here, not taken from the entity's type as in
 * the game.
 */
public class class_1297 {
    /** RemovalReason */
    public enum class_5529 {
        field_26998, field_26999
    }

    private static int nextId = 1;
    private int id = nextId++;
    protected class_1937 field_6002;
    private double x, y, z;
    private float yaw, pitch;
    private boolean removed;
    public int field_6012;

    public class_1297(class_1937 world) {
        this.field_6002 = world;
    }

    public class_1937 method_73183() {
        return this.field_6002;
    }

    public int method_5628() {
        return this.id;
    }

    public double method_23317() {
        return this.x;
    }

    public double method_23318() {
        return this.y;
    }

    public double method_23321() {
        return this.z;
    }

    public void method_5814(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float method_36454() {
        return this.yaw;
    }

    public float method_36455() {
        return this.pitch;
    }

    public void method_36456(float yaw) {
        this.yaw = yaw;
    }

    public void method_36457(float pitch) {
        // Clamps pitch to -90..90 here; the game's setter does not clamp, only the mouse-look path
        // does.
        this.pitch = Math.clamp(pitch, -90.0F, 90.0F);
    }

    /** changeLookDirection (mouse movement) */
    public void method_5872(double cursorDeltaX, double cursorDeltaY) {
        // Unlike the game, the last tick's yaw and pitch are not moved along with the new
        // rotation.
        this.method_36456(this.yaw + (float) cursorDeltaX * 0.15F);
        this.method_36457(this.pitch + (float) cursorDeltaY * 0.15F);
    }

    public boolean method_31481() {
        return this.removed;
    }

    public void method_31472() {
        this.removed = true;
    }

    /** tick */
    public void method_5773() {
        this.method_5670();
    }

    /** baseTick */
    public void method_5670() {
        // Only the age counter advances; the game's base tick also handles fire, water and other
        // per-tick state.
        this.field_6012++;
    }

    /** handleStatus (an entity status byte from the server) */
    public void method_5711(byte status) {
    }

    private class_243 velocity = class_243.field_1353;
    private boolean onGround = true;
    private boolean sprinting, sneaking;

    public class_243 method_18798() {
        return this.velocity;
    }

    public void method_18800(double x, double y, double z) {
        this.velocity = new class_243(x, y, z);
    }

    public boolean method_24828() {
        return this.onGround;
    }

    public void method_24830(boolean onGround) {
        this.onGround = onGround;
    }

    public class_243 method_73189() {
        return new class_243(this.x, this.y, this.z);
    }

    public class_2338 method_24515() {
        return new class_2338((int) Math.floor(this.x), (int) Math.floor(this.y), (int) Math.floor(this.z));
    }

    public float method_17682() {
        return 1.8F;
    }

    public boolean method_5624() {
        return this.sprinting;
    }

    public void method_5728(boolean sprinting) {
        this.sprinting = sprinting;
    }

    private float standingEyeHeight = 1.62F;
    public double field_6014, field_6036, field_5969;
    public double field_6017;
    private boolean invisible;
    public class_1297 vehicle;

    public boolean method_5805() {
        return !this.removed;
    }

    /** setId */
    public void method_5838(int id) {
        this.id = id;
    }

    /** copyPositionAndRotation */
    public void method_5878(class_1297 other) {
        this.method_5814(other.x, other.y, other.z);
        this.yaw = other.yaw;
        this.pitch = other.pitch;
    }

    public double method_5649(double x, double y, double z) {
        double dx = this.x - x, dy = this.y - y, dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double method_5858(class_1297 other) {
        return this.method_5649(other.x, other.y, other.z);
    }

    public double method_5707(class_243 pos) {
        return this.method_5649(pos.field_1352, pos.field_1351, pos.field_1350);
    }

    public class_238 method_5829() {
        // A fixed 0.6 by 1.8 box around the feet, built anew on each call rather than stored as in
        // the game.
        return new class_238(this.x - 0.3, this.y, this.z - 0.3, this.x + 0.3, this.y + this.method_17682(), this.z + 0.3);
    }

    public float method_5751() {
        return this.standingEyeHeight;
    }

    public double method_23320() {
        return this.y + this.standingEyeHeight;
    }

    /** the position between the last tick's and this tick's */
    public class_243 method_30950(float tickDelta) {
        return new class_243(this.field_6014 + (this.x - this.field_6014) * tickDelta, this.field_6036 + (this.y - this.field_6036) * tickDelta, this.field_5969 + (this.z - this.field_5969) * tickDelta);
    }

    /** getMovement */
    public class_243 method_60478() {
        return this.velocity;
    }

    public boolean method_5765() {
        return this.vehicle != null;
    }

    public boolean method_5799() {
        return false;
    }

    public boolean method_5767() {
        return this.invisible;
    }

    public boolean method_5753() {
        return false;
    }

    public String method_5820() {
        return "Entity" + this.id;
    }

    protected java.util.UUID uuid = java.util.UUID.randomUUID();
    private int air = 300;

    /** getUuid */
    public java.util.UUID method_5667() {
        return this.uuid;
    }

    /** getName */
    public class_2561 method_5477() {
        return class_2561.method_43470(method_5820());
    }

    /** getBlockX / getBlockY / getBlockZ */
    public int method_31477() {
        return (int) Math.floor(this.x);
    }

    public int method_31478() {
        return (int) Math.floor(this.y);
    }

    public int method_31479() {
        return (int) Math.floor(this.z);
    }

    /** distanceTo */
    public float method_5739(class_1297 other) {
        return (float) Math.sqrt(method_5858(other));
    }

    /** getVehicle */
    public class_1297 method_5854() {
        return this.vehicle;
    }

    /** getAir / getMaxAir */
    public int method_5669() {
        return this.air;
    }

    public int method_5748() {
        return 300;
    }

    public boolean method_5715() {
        return this.sneaking;
    }

    public void method_5660(boolean sneaking) {
        this.sneaking = sneaking;
    }

    /** Stand-in: the custom name, the glowing flag and the last render position (plain values). */
    public class_2561 customName;
    public boolean glowing;
    public double field_6038, field_5971, field_5989;

    /** getWidth */
    public float method_17681() {
        return 0.6F;
    }

    /** hasCustomName / getCustomName */
    public boolean method_16914() {
        return this.customName != null;
    }

    public class_2561 method_5797() {
        return this.customName;
    }

    /** getDisplayName */
    public class_2561 method_5476() {
        return this.customName != null ? this.customName : this.method_5477();
    }

    /** getPos */
    public class_243 method_19538() {
        return this.method_73189();
    }

    /** getRootVehicle */
    public class_1297 method_5668() {
        class_1297 root = this;
        while (root.vehicle != null) root = root.vehicle;
        return root;
    }

    /** isGlowing */
    public boolean method_5851() {
        return this.glowing;
    }

    /** isInvisibleTo */
    public boolean method_5756(class_1657 player) {
        // Only the invisibility flag decides; the game also lets spectators and some teammates see
        // invisible entities.
        return this.method_5767();
    }

    /** isSwimming */
    public boolean method_5681() {
        return false;
    }

    /** getHeadYaw */
    public float method_5791() {
        return this.method_36454();
    }

    /** isInSneakingPose */
    public boolean method_20448() {
        return this.method_5715();
    }

    /** getEyePos */
    public class_243 method_33571() {
        return new class_243(this.method_23317(), this.method_23320(), this.method_23321());
    }

    /** isSpectator */
    public boolean method_7325() {
        return false;
    }

    /** Stand-in: the sounds this entity played, by id. */
    public final java.util.List<class_2960> playedSounds = new java.util.ArrayList<>();

    /** playSound */
    public void method_5783(class_3414 sound, float volume, float pitch) {
        // Records the sound's id and plays nothing; volume and pitch are ignored.
        this.playedSounds.add(sound.comp_3319());
    }
}
