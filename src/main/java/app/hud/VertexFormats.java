/*
 * Registers four float vertex elements and combines them with position, color and UV0 into one
 * vertex format for the quad shapes, keeping its vertex size as a constant.
 */
package app.hud;

import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexFormatElement;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class VertexFormats {
    /**
     * Elements are registered with ids 20 to 23 at index 0 as GENERIC floats; QuadSize has two
     * components and the other three have four each.
     */
    public static final VertexFormatElement quadSizeElement = VertexFormatElement.register(
            20, 0, VertexFormatElement.Type.FLOAT, VertexFormatElement.Usage.GENERIC, 2);
    public static final VertexFormatElement quadRadiusElement = VertexFormatElement.register(
            21, 0, VertexFormatElement.Type.FLOAT, VertexFormatElement.Usage.GENERIC, 4);
    public static final VertexFormatElement quadParamsElement = VertexFormatElement.register(
            22, 0, VertexFormatElement.Type.FLOAT, VertexFormatElement.Usage.GENERIC, 4);
    public static final VertexFormatElement quadExtraElement = VertexFormatElement.register(
            23, 0, VertexFormatElement.Type.FLOAT, VertexFormatElement.Usage.GENERIC, 4);
    public static final VertexFormat vertexFormat = VertexFormat.builder()
            .add("Position", VertexFormatElement.POSITION)
            .add("Color", VertexFormatElement.COLOR)
            .add("UV0", VertexFormatElement.UV0)
            .add("QuadSize", quadSizeElement)
            .add("QuadRadius", quadRadiusElement)
            .add("QuadParams", quadParamsElement)
            .add("QuadExtra", quadExtraElement)
            .build();
    public static final int vertexSize;

    static {
        // Static initializers run in text order, so vertexFormat is already built when its size is
        // read here.
        vertexSize = vertexFormat.getVertexSize();
    }
    
    private VertexFormats() {
    }
}
