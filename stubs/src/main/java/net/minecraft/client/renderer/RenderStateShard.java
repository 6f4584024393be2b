// Stand-in for net.minecraft.client.renderer.RenderStateShard (Minecraft): one named piece of GL state, kept as a label.
package net.minecraft.client.renderer;

public class RenderStateShard {
    public static final RenderStateShard POSITION_COLOR_SHADER = new RenderStateShard("shader", "position_color"),
            TRANSLUCENT_TRANSPARENCY = new RenderStateShard("transparency", "translucent"),
            NO_CULL = new RenderStateShard("cull", "no_cull"),
            COLOR_WRITE = new RenderStateShard("write_mask", "color"),
            VIEW_OFFSET_Z_LAYERING = new RenderStateShard("layering", "view_offset_z"),
            NO_DEPTH_TEST = new RenderStateShard("depth_test", "always");

    /** Which part of the state this shard sets (shader, cull, depth_test...). */
    public final String kind;
    protected final String name;

    protected RenderStateShard(String kind, String name) {
        this.kind = kind;
        this.name = name;
    }

    @Override
    public String toString() { return name; }
}
