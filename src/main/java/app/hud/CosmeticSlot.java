package app.hud;

/** The wardrobe slot a cosmetic is worn in; one item per slot. */
public enum CosmeticSlot {
    WINGS("wings", "Крылья", 160.0F, 10.0F),
    HALO("halo", "Нимбы", 20.0F, -10.0F),
    HEAD("head", "Головные уборы", 20.0F, -10.0F),
    CAPE("cape", "Плащи", 160.0F, 5.0F),
    AURA("aura", "Ауры", 30.0F, 15.0F);

    public final String key;
    public final String displayName;
    /** Preview yaw in degrees (90 and more shows the back); baseAngle is the same value. */
    public final float angle, baseAngle;
    /** Preview pitch in degrees; tiltAngle is the same value. */
    public final float radius, tiltAngle;

    CosmeticSlot(String key, String displayName, float angle, float radius) {
        this.key = key;
        this.displayName = displayName;
        this.angle = this.baseAngle = angle;
        this.radius = this.tiltAngle = radius;
    }

    /** Null when no slot has this key. */
    public static CosmeticSlot fromKey(String key) {
        for (CosmeticSlot slot : values()) if (slot.key.equalsIgnoreCase(key)) return slot;
        return null;
    }
}
