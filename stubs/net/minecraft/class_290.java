// Stand-in for the game's class_290 (the vertex formats); not served, so written here from the mod's calls.
package net.minecraft;

import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexFormatElement;

public final class class_290 {
    /** No attributes (full-screen passes). */
    public static final VertexFormat field_60033 = VertexFormat.builder().build();
    /** Position. */
    public static final VertexFormat field_1592 = VertexFormat.builder().add("Position", VertexFormatElement.POSITION).build();
    /** Position, colour. */
    public static final VertexFormat field_1576 = VertexFormat.builder().add("Position", VertexFormatElement.POSITION)
            .add("Color", VertexFormatElement.COLOR).build();
    /** Position, colour, texture. */
    public static final VertexFormat field_1575 = VertexFormat.builder().add("Position", VertexFormatElement.POSITION)
            .add("Color", VertexFormatElement.COLOR).add("UV0", VertexFormatElement.UV0).build();
    /** The entity format. */
    public static final VertexFormat field_1580 = VertexFormat.builder().add("Position", VertexFormatElement.POSITION)
            .add("Color", VertexFormatElement.COLOR).add("UV0", VertexFormatElement.UV0).build();
    /** The block format. */
    public static final VertexFormat field_1590 = VertexFormat.builder().add("Position", VertexFormatElement.POSITION)
            .add("Color", VertexFormatElement.COLOR).add("UV0", VertexFormatElement.UV0).build();

    private class_290() {
    }
}
