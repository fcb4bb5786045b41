// Stand-in for the game's blaze3d Std140Builder; not served, so written here from the mod's calls.
package com.mojang.blaze3d.buffers;

import java.nio.ByteBuffer;
import org.joml.Matrix4fc;

public class Std140Builder {
    private final ByteBuffer buffer;

    private Std140Builder(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    public static Std140Builder intoBuffer(ByteBuffer buffer) { return new Std140Builder(buffer); }
    private void align(int a) { buffer.position((buffer.position() + a - 1) / a * a); }
    public Std140Builder putFloat(float f) { align(4); buffer.putFloat(f); return this; }
    public Std140Builder putVec4(float x, float y, float z, float w) { align(16); buffer.putFloat(x).putFloat(y).putFloat(z).putFloat(w); return this; }
    public Std140Builder putMat4f(Matrix4fc m) { align(16); m.get(buffer.position(), buffer); buffer.position(buffer.position() + 64); return this; }
    public ByteBuffer get() { return buffer.flip(); }
}
