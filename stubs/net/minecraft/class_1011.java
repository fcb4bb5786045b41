// Stand-in for the game's class_1011 (NativeImage); not served, so written here from the mod's calls. Pixels live in a Java array; PNG in/out through ImageIO.
package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;

import javax.imageio.ImageIO;

/**
 * Holds ARGB pixels row by row in a Java array, loaded and saved as PNG through ImageIO. The zero
 * flag is ignored, unlike the game, because a new Java array always starts zeroed.
 */
public class class_1011 implements AutoCloseable {
    private long field_4988 = 1L;
    private final int width;
    private final int height;
    private int[] pixels;

    public class_1011(int width, int height, boolean zero) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public static class_1011 method_4309(InputStream in) throws IOException {
        BufferedImage read = ImageIO.read(in);
        if (read == null) throw new IOException("Not an image");
        class_1011 image = new class_1011(read.getWidth(), read.getHeight(), false);
        read.getRGB(0, 0, image.width, image.height, image.pixels, 0, image.width);
        return image;
    }

    public int method_4307() {
        return width;
    }

    public int method_4323() {
        return height;
    }

    /** ARGB at (x, y). */
    public int method_61940(int x, int y) {
        return pixels[y * width + x];
    }

    public void method_61941(int x, int y, int argb) {
        pixels[y * width + x] = argb;
    }

    /** Writes the image as PNG. */
    public void method_4314(Path file) throws IOException {
        if (pixels == null) throw new IOException("Image is closed");
        BufferedImage out = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        out.setRGB(0, 0, width, height, pixels, 0, width);
        if (!ImageIO.write(out, "png", file.toFile())) throw new IOException("No PNG writer");
    }

    @Override
    public void close() {
        pixels = null;
        field_4988 = 0L;
    }
}
