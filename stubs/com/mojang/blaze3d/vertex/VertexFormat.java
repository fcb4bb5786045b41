// Stand-in for the game's blaze3d VertexFormat; not served, so written here from the mod's calls.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

public class VertexFormat {
    private final List<String> names;
    private final List<VertexFormatElement> elements;
    private final int vertexSize;

    public VertexFormat(List<String> names, List<VertexFormatElement> elements) {
        this.names = names;
        this.elements = elements;
        this.vertexSize = elements.stream().mapToInt(VertexFormatElement::byteSize).sum();
    }

    public static Builder builder() { return new Builder(); }
    public int getVertexSize() { return vertexSize; }
    public List<String> getElementAttributeNames() { return names; }
    public List<VertexFormatElement> getElements() { return elements; }

    public static class Builder {
        private final List<String> names = new ArrayList<>();
        private final List<VertexFormatElement> elements = new ArrayList<>();

        public Builder add(String name, VertexFormatElement element) { names.add(name); elements.add(element); return this; }
        public VertexFormat build() { return new VertexFormat(List.copyOf(names), List.copyOf(elements)); }
    }

    /** The draw mode. */
    public enum class_5596 { field_27377, field_27378, field_27379, field_27380, field_27381, field_27382, field_29344, field_29345 }

    /** The index type. */
    public enum class_5595 { field_27372, field_27373 }
}
