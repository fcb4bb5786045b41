/*
 * Immutable bounds of one key inside a texture: its pixel rectangle, padding and spacing, plus
 * texture coordinates that the constructor derives by dividing each edge by the texture size.
 */
package app.hud;

public final class KeyBounds{
    public final int slot;

    public final float x;

    public final float y;

    public final float width;

    public final float height;

    public final float padX;

    public final float padY;

    public final float spacing;

    public final float uStart;

    public final float vStart;

    public final float uEnd;

    public final float vEnd;

    public KeyBounds(int slot,float x,float y,float width,float height,float padX,float padY,float spacing,float textureWidth,float textureHeight){
        this.slot=slot;
        this.x=x;
        this.y=y;
        this.width=width;
        this.height=height;
        this.padX=padX;
        this.padY=padY;
        this.spacing=spacing;
        // For x 32, width 16 and texture width 128, uStart is 0.25 and uEnd is 0.375.
        this.uStart=x/textureWidth;
        this.vStart=y/textureHeight;
        this.uEnd=(x+width)/textureWidth;
        this.vEnd=(y+height)/textureHeight;
    }
}
