// Stand-in for the game's class_4597 (VertexConsumerProvider) and its class_4598 (Immediate); not served, so written here from the mod's calls.
package net.minecraft;

public interface class_4597 {
    /** the buffer for a layer */
    class_4588 method_73477(class_1921 layer);

    class class_4598 implements class_4597 {
        /** Stand-in: each layer's vertex count at its last draw, so a run can read back what the mod drew. */
        public final java.util.Map<class_1921, Integer> drawnVertices = new java.util.LinkedHashMap<>();
        private final java.util.Map<class_1921, class_287> pending = new java.util.LinkedHashMap<>();

        /** draw: flushes the pending geometry (nothing to draw here). */
        public void method_22993() {
            for (class_1921 layer : new java.util.ArrayList<>(this.pending.keySet())) this.method_22994(layer);
        }

        /** the buffer for a layer */
        public class_4588 method_73477(class_1921 layer) {
            return this.pending.computeIfAbsent(layer, l -> new class_287());
        }

        /** draw one layer */
        public void method_22994(class_1921 layer) {
            class_287 buffer = this.pending.remove(layer);
            if (buffer != null) this.drawnVertices.merge(layer, buffer.vertexCount, Integer::sum);
        }
    }
}
