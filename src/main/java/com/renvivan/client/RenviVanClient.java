/*
 * Sets up the client side when the mod loads on a client, by adding listeners to the mod event bus
 * and the game event bus from the constructor. Registration events on the mod bus bind each menu
 * type to its screen, the glass conveyor block entity to its renderer, and the HUD to a GUI layer.
 * On the game bus, logging out clears ClientState, and FaceHighlight is called on each level
 * render event. The config button uses the stock NeoForge configuration screen.
 */
package com.renvivan.client;

import com.renvivan.RenviVan;
import com.renvivan.network.ClientState;
import com.renvivan.registry.ModBlockEntities;
import com.renvivan.registry.ModMenus;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;

/** Client-only setup: the config button, every machine GUI, the glass conveyor renderer, and the HUD. */
@Mod(value = "renvivan", dist = Dist.CLIENT)
public class RenviVanClient {

    public RenviVanClient(IEventBus modBus, ModContainer container) {
        // Gives the mod list a config button that opens NeoForge's generic configuration screen
        // for this mod's configs.
        container.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);

        modBus.addListener(RenviVanClient::registerLayers);
        // Each menu type has to be bound to a screen constructor, or opening that menu on the
        // client would have nothing to show.
        modBus.addListener((RegisterMenuScreensEvent e) -> {
            e.register(ModMenus.MACHINE.get(), MachineScreen::new);
            e.register(ModMenus.SORTER.get(), SorterScreen::new);
            e.register(ModMenus.GLASS_CONVEYOR.get(), GlassConveyorScreen::new);
            e.register(ModMenus.PET_GEAR.get(), PetGearScreen::new);
            e.register(ModMenus.TOOL_CRATE.get(), ToolCrateScreen::new);
            e.register(ModMenus.BIOMASS_SILO.get(), BiomassSiloScreen::new);
            e.register(ModMenus.TRADE_STALL.get(), TradeStallScreen::new);
        });
        modBus.addListener((EntityRenderersEvent.RegisterRenderers e) ->
                e.registerBlockEntityRenderer(ModBlockEntities.GLASS_CONVEYOR.get(), GlassConveyorRenderer::new));

        // The HUD mirrors the server's oxygen reports; losing the connection leaves them stale.
        NeoForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingOut e) -> ClientState.reset());

        // Game-bus listener, fired during world rendering rather than GUI rendering.
        NeoForge.EVENT_BUS.addListener(FaceHighlight::onRenderLevel);
    }

    private static void registerLayers(RegisterGuiLayersEvent event) {
        // The HUD is placed just above the vanilla air bubbles, so it draws on top of them; its
        // layer id is built from the path "hud".
        event.registerAbove(VanillaGuiLayers.AIR_LEVEL, RenviVan.id("hud"), Hud::render);
    }
}
