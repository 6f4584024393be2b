// Stand-in for com.mojang.blaze3d.vertex.DefaultVertexFormat (Mojang library): the vertex layouts in use.
package com.mojang.blaze3d.vertex;

import java.util.List;

public final class DefaultVertexFormat {
    public static final VertexFormat POSITION_COLOR = new VertexFormat(List.of("Position", "Color"));

    private DefaultVertexFormat() {}
}
