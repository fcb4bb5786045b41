/*
 * Five render modes, each fixing whether depth is written and whether the mode glows. Only SOLID
 * and TRANSLUCENT write depth, and only GLOW glows.
 */
package app.hud;

public enum RenderMode {
    SOLID(true, false),
    TRANSLUCENT(true, false),
    UNLIT(false, false),
    UNLIT_TRANSLUCENT(false, false),
    GLOW(false, true);

    public final boolean depthWrite;
    public final boolean glowing;

    private RenderMode(boolean depthWrite, boolean glowing) {
        this.depthWrite = depthWrite;
        this.glowing = glowing;
    }
}
