package hud;

/** One glyph of an MsdfFont: metrics in font pixels (at the font's size) and atlas UVs. */
public final class Glyph {
    public float advance;
    public float offsetX;
    public float offsetY;
    public float width;
    public float height;
    public float u0;
    public float v0;
    public float u1;
    public float v1;
}
