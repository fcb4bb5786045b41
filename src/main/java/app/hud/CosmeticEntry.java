package app.hud;

/** One worn cosmetic with its tint, colour, size and glow, as a CosmeticSet holds it. */
public final class CosmeticEntry {
    private final Cosmetic cosmetic;
    private final Tint tint;
    private final int rgb;
    private final float scale;
    private final float intensity;

    public CosmeticEntry(Cosmetic cosmetic, Tint tint, int rgb, float scale, float intensity) {
        this.cosmetic = cosmetic;
        this.tint = tint;
        this.rgb = rgb;
        this.scale = scale;
        this.intensity = intensity;
    }

    public Cosmetic getCosmetic() { return cosmetic; }

    /** 0 for OWN (AnimationState.apply then keeps the item's own colours), the accent for THEME, the stored colour for CUSTOM. */
    public int getTintColor(int accentRgb) {
        return switch (tint) {
            case OWN -> 0;
            case THEME -> accentRgb;
            case CUSTOM -> rgb;
        };
    }


    public float getScale() { return scale; }

    public float getIntensity() { return intensity; }

    public enum Tint {
        OWN("own"), THEME("theme"), CUSTOM("custom");

        public final String id;

        Tint(String id) { this.id = id; }

        /** OWN for an unknown id. */
        public static Tint fromId(String id) {
            for (Tint t : values()) if (t.id.equalsIgnoreCase(id)) return t;
            return OWN;
        }
    }
}
