package app.hud;

public record Sprite(float u0, float v0, float u1, float v1) {
    public static final Sprite ZERO = new Sprite(0, 0, 0, 0);
    public static final Sprite FULL = new Sprite(0, 0, 1, 1);

    public float getMinU() { return this.u0; }
    public float getMinV() { return this.v0; }
    public float getMaxU() { return this.u1; }
    public float getMaxV() { return this.v1; }

    public float getWidth() {
        return this.u1 - this.u0;
    }

    public float getHeight() {
        return this.v1 - this.v0;
    }

    public Sprite inset(float pixelU, float pixelV) {
        // The signum keeps the inset pointing inward on flipped rects: u0=0.5, u1=0.25 with
        // pixelU=0.01 gives u 0.49 to 0.26.
        float du = pixelU * Math.signum(this.u1 - this.u0);
        float dv = pixelV * Math.signum(this.v1 - this.v0);
        return new Sprite(this.u0 + du, this.v0 + dv, this.u1 - du, this.v1 - dv);
    }

    public Sprite subRect(float startU, float startV, float endU, float endV) {
        return new Sprite(
                lerpU(startU), lerpV(startV),
                lerpU(endU), lerpV(endV)
        );
    }

    public float lerpU(float t) {
        return u0 + (u1 - u0) * t;
    }

    public float lerpV(float t) {
        return v0 + (v1 - v0) * t;
    }

    /**
     * Swaps only the u edges, so getWidth turns negative while v stays unchanged.
     */
    public Sprite flip() {
        return new Sprite(u1, v0, u0, v1);
    }
}
