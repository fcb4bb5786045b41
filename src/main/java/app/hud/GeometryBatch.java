/*
 * Collects quad vertices and line entries into flat float arrays that a renderer reads back after
 * filling, together with a parallel int array holding one color per entry. Each add call writes
 * one entry at index count * stride and then bumps the count. When the next entry would not fit,
 * the data array and its color array are doubled together. clear only resets the counts, so the
 * grown arrays are reused across batches.
 */
package app.hud;

/**
 * Growable float buffers for vertices (8 floats each) and lines (10 floats each), with one packed
 * color per entry.
 */
public final class GeometryBatch {
   public final RenderMode context;
   /**
    * Parallel to lineData: entry i has its color at index i and its floats at i * 10.
    */
   private int[] lineColors;
   private int vertexCount;
   private int[] quadColors;
   private int lineCount;
   /**
    * Must match the literal strides in addLine and addVertex.
    */
   public static final int LINE_STRIDE = 10;
   public static final int QUAD_STRIDE = 8;
   private float[] quadData;
   private float[] lineData;

   public int getVertexCount() {
      return this.vertexCount;
   }

   public void clear() {
      // The arrays are neither shrunk nor wiped. Stale values past the counts stay in them and are
      // ignored.
      this.vertexCount = 0;
      this.lineCount = 0;
   }

   public int getLineCount() {
      return this.lineCount;
   }

   /**
    * This is the live array. Only the first vertexCount entries are current, and it is replaced on
    * growth, so callers should not hold it across add calls.
    */
   public int[] getQuadColors() {
      return this.quadColors;
   }

   public final int getQuadSets() {
      // Integer division drops a partial quad. For example, 6 vertices give 1 set.
      return this.vertexCount / 4;
   }

   public void addVertex(float x, float y, float z, float normalX, float normalY, float normalZ, float u, float v, int color) {
      // Entries are added one at a time, so a single doubling always makes room. The 257th vertex
      // needs 257 * 8 = 2056 floats, which exceeds 2048, so the array grows to 4096 floats and 512
      // colors.
      if ((this.vertexCount + 1) * 8 > this.quadData.length) {
         this.quadData = java.util.Arrays.copyOf(this.quadData, this.quadData.length * 2);
         // The color array is doubled in the same step so it keeps one slot per vertex slot.
         this.quadColors = java.util.Arrays.copyOf(this.quadColors, this.quadColors.length * 2);
      }

      int offset = this.vertexCount * 8;
      this.quadData[offset] = x;
      this.quadData[offset + 1] = y;
      this.quadData[offset + 2] = z;
      this.quadData[offset + 3] = normalX;
      this.quadData[offset + 4] = normalY;
      this.quadData[offset + 5] = normalZ;
      this.quadData[offset + 6] = u;
      this.quadData[offset + 7] = v;
      this.quadColors[this.vertexCount] = color;
      this.vertexCount = this.vertexCount + 1;
   }

   public final boolean isEmpty() {
      return this.vertexCount == 0 && this.lineCount == 0;
   }

   public void addLine(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4, float x5, float y5, int color) {
      // The 17th line needs 170 floats, which exceeds the initial 160, so the array doubles to 320
      // floats and 32 colors.
      if ((this.lineCount + 1) * 10 > this.lineData.length) {
         this.lineData = java.util.Arrays.copyOf(this.lineData, this.lineData.length * 2);
         this.lineColors = java.util.Arrays.copyOf(this.lineColors, this.lineColors.length * 2);
      }

      int offset = this.lineCount * 10;
      this.lineData[offset] = x1;
      this.lineData[offset + 1] = y1;
      this.lineData[offset + 2] = x2;
      this.lineData[offset + 3] = y2;
      this.lineData[offset + 4] = x3;
      this.lineData[offset + 5] = y3;
      this.lineData[offset + 6] = x4;
      this.lineData[offset + 7] = y4;
      this.lineData[offset + 8] = x5;
      this.lineData[offset + 9] = y5;
      this.lineColors[this.lineCount] = color;
      this.lineCount = this.lineCount + 1;
   }

   public float[] getLineData() {
      return this.lineData;
   }

   public int[] getLineColors() {
      return this.lineColors;
   }

   public GeometryBatch(RenderMode context) {
      // Starts with room for 256 vertices and 16 lines.
      this.quadData = new float[256 * 8];
      this.quadColors = new int[256];
      this.lineData = new float[16 * 10];
      this.lineColors = new int[16];
      this.context = context;
   }

   /**
    * Live backing array: only the first vertexCount * 8 floats are current.
    */
   public float[] getQuadData() {
      return this.quadData;
   }
}
