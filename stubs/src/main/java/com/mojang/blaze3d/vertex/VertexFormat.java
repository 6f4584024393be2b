// Stand-in for com.mojang.blaze3d.vertex.VertexFormat (Mojang library): a vertex layout and the primitive modes.
package com.mojang.blaze3d.vertex;

import java.util.List;

public class VertexFormat {
    public final List<String> elements;

    public VertexFormat(List<String> elements) { this.elements = List.copyOf(elements); }

    public enum Mode { QUADS }
}
