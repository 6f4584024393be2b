// Stand-in for net.minecraft.client.renderer.RenderType (Minecraft): a named vertex format plus render state (buffer sizing and sorting do not apply); batches are recorded under it.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexFormat;
import java.util.LinkedHashMap;
import java.util.Map;

public class RenderType extends RenderStateShard {
    public final VertexFormat format;
    public final VertexFormat.Mode mode;
    public final CompositeState state;

    private RenderType(String name, VertexFormat format, VertexFormat.Mode mode, CompositeState state) {
        super("render_type", name);
        this.format = format;
        this.mode = mode;
        this.state = state;
    }

    public static RenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                    boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        // bufferSize, affectsCrumbling and sortOnUpload are ignored here; Minecraft uses them to
        // size the buffer, mark the type for block-breaking overlays and sort quads on upload.
        return new RenderType(name, format, mode, state);
    }

    public static final class CompositeState {
        /** The shard set for each kind; kinds not set keep the default state. */
        public final Map<String, RenderStateShard> shards;
        public final boolean outline;

        private CompositeState(Map<String, RenderStateShard> shards, boolean outline) {
            this.shards = Map.copyOf(shards);
            this.outline = outline;
        }

        public static CompositeStateBuilder builder() { return new CompositeStateBuilder(); }

        public static final class CompositeStateBuilder {
            private final Map<String, RenderStateShard> shards = new LinkedHashMap<>();

            private CompositeStateBuilder set(RenderStateShard s) {
                shards.put(s.kind, s);
                return this;
            }

            public CompositeStateBuilder setShaderState(RenderStateShard s) { return set(s); }

            public CompositeStateBuilder setTransparencyState(RenderStateShard s) { return set(s); }

            public CompositeStateBuilder setCullState(RenderStateShard s) { return set(s); }

            public CompositeStateBuilder setWriteMaskState(RenderStateShard s) { return set(s); }

            public CompositeStateBuilder setLayeringState(RenderStateShard s) { return set(s); }

            public CompositeStateBuilder setDepthTestState(RenderStateShard s) { return set(s); }

            public CompositeState createCompositeState(boolean outline) { return new CompositeState(shards, outline); }
        }
    }
}
