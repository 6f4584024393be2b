// Stand-in for net.neoforged.neoforge.client.gui.VanillaGuiLayers (NeoForge): ids of the vanilla HUD layers others are placed around.
package net.neoforged.neoforge.client.gui;

import net.minecraft.resources.ResourceLocation;

public final class VanillaGuiLayers {
    public static final ResourceLocation AIR_LEVEL = ResourceLocation.withDefaultNamespace("air_level");

    private VanillaGuiLayers() {}
}
