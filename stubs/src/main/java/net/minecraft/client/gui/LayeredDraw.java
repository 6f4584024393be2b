// Stand-in for net.minecraft.client.gui.LayeredDraw (Minecraft): the HUD as an ordered list of layer ids, drawn in order.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.DeltaTracker;
import net.minecraft.resources.ResourceLocation;

public class LayeredDraw {
    /** Layer ids in drawing order; vanilla ids are anchors here and draw nothing. */
    public final List<ResourceLocation> order = new ArrayList<>();
    public final Map<ResourceLocation, Layer> layers = new HashMap<>();

    public void render(GuiGraphics g, DeltaTracker delta) {
        for (ResourceLocation id : order) {
            Layer l = layers.get(id);
            if (l != null) l.render(g, delta);
        }
    }

    @FunctionalInterface
    public interface Layer {
        void render(GuiGraphics g, DeltaTracker delta);
    }
}
