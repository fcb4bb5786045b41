/*
 * Fixed surface presets, each holding specular, shininess and fresnel values; MATTE sets all three
 * to zero.
 */
package app.hud;

public enum Material {
   MATTE(0.0F, 0.0F, 0.0F),
   GLOSS(0.28F, 18.0F, 0.06F),
   METAL(0.75F, 30.0F, 0.22F),
   GEM(0.9F, 6.0F, 0.0F);

   public final float specular;
   public final float shininess;
   public final float fresnel;

   private Material(float specular, float shininess, float fresnel) {
      this.specular = specular;
      this.shininess = shininess;
      this.fresnel = fresnel;
   }
}
