// Stand-in for net.minecraft.client.renderer.MultiBufferSource (Minecraft): hands out vertex buffers per render type; the batches are recorded, not drawn.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.joml.Matrix4f;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    final class Vertex {
        public final float x, y, z;
        public int r = 255, g = 255, b = 255, a = 255;

        Vertex(float x, float y, float z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }

    /** One flushed batch: its render type, the model-view applied when it was flushed, and its vertices. */
    record Batch(RenderType type, Matrix4f modelView, List<Vertex> vertices) {}

    class BufferSource implements MultiBufferSource {
        public final List<Batch> drawn = new ArrayList<>();
        private final Map<RenderType, List<Vertex>> open = new LinkedHashMap<>();

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            List<Vertex> list = open.computeIfAbsent(type, t -> new ArrayList<>());
            return new VertexConsumer() {
                @Override
                public VertexConsumer addVertex(float x, float y, float z) {
                    list.add(new Vertex(x, y, z));
                    return this;
                }

                @Override
                public VertexConsumer setColor(int r, int g, int b, int a) {
                    Vertex v = list.get(list.size() - 1);
                    v.r = r;
                    v.g = g;
                    v.b = b;
                    v.a = a;
                    return this;
                }
            };
        }

        public void endBatch(RenderType type) {
            List<Vertex> v = open.remove(type);
            // The batch is recorded with a copy of the current model-view instead of being drawn;
            // a type that was never opened, or has no vertices, adds nothing.
            if (v != null && !v.isEmpty()) drawn.add(new Batch(type, new Matrix4f(RenderSystem.appliedModelView), v));
        }
    }
}
