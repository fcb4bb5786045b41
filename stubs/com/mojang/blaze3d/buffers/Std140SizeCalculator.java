// Stand-in for the game's blaze3d Std140SizeCalculator; not served, so written here from the mod's calls.
package com.mojang.blaze3d.buffers;

public class Std140SizeCalculator {
    private int size;

    private Std140SizeCalculator align(int a) { size = (size + a - 1) / a * a; return this; }
    public Std140SizeCalculator putFloat() { align(4); size += 4; return this; }
    public Std140SizeCalculator putVec4() { align(16); size += 16; return this; }
    public Std140SizeCalculator putMat4f() { align(16); size += 64; return this; }
    public int get() { return size; }
}
