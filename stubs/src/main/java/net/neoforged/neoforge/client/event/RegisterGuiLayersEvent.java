// Stand-in for net.neoforged.neoforge.client.event.RegisterGuiLayersEvent (NeoForge): mod-bus event placing HUD layers among the vanilla ones.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;

public class RegisterGuiLayersEvent extends Event {
    private final LayeredDraw layers;

    public RegisterGuiLayersEvent(LayeredDraw layers) { this.layers = layers; }

    /** Draws the layer just after the given one (at the end when that one is unknown). */
    public void registerAbove(ResourceLocation other, ResourceLocation id, LayeredDraw.Layer layer) {
        int i = layers.order.indexOf(other);
        layers.order.add(i < 0 ? layers.order.size() : i + 1, id);
        layers.layers.put(id, layer);
    }
}
