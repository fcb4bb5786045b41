/*
 * Holds a width and height set at construction; the fields are public and writable, so the getters
 * return whatever was last assigned.
 */
package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class SizedElement extends FlagState {

	public int height;
	public int width;

	public final int getWidth() {
		return width;
	}

	public SizedElement(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public final int getHeight() {
		return height;
	}
}
