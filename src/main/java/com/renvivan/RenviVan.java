/*
 * Bootstraps the mod. The constructor takes the mod event bus and container and attaches every
 * deferred register and registration-time listener to the mod bus. It then registers the server
 * config and subscribes the gameplay handler classes to the NeoForge game bus. Both config loading
 * and reloading go through onConfigChanged, which tells the price, biomass and block-family
 * holders to invalidate. id builds resource locations in this mod's namespace.
 */
package com.renvivan;

import com.renvivan.economy.EconomyEvents;
import com.renvivan.economy.PriceRegistry;
import com.renvivan.machine.ChunkLoaderBlockEntity;
import com.renvivan.network.ModNetwork;
import com.renvivan.oxygen.Biomass;
import com.renvivan.oxygen.LifeSupport;
import com.renvivan.oxygen.OxygenEvents;
import com.renvivan.oxygen.PetGear;
import com.renvivan.registry.ModArmorMaterials;
import com.renvivan.registry.ModAttachments;
import com.renvivan.registry.ModBlockEntities;
import com.renvivan.registry.ModBlocks;
import com.renvivan.registry.ModCapabilities;
import com.renvivan.registry.ModCreativeTab;
import com.renvivan.registry.ModDataComponents;
import com.renvivan.registry.ModGameRules;
import com.renvivan.registry.ModItems;
import com.renvivan.registry.ModMenus;
import com.renvivan.registry.ModRecipes;
import com.renvivan.rules.BlockFamilies;
import com.renvivan.rules.RuleEvents;
import com.renvivan.rules.StarterKit;
import com.mojang.logging.LogUtils;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.world.chunk.RegisterTicketControllersEvent;

import org.slf4j.Logger;

@Mod(RenviVan.MODID)
public class RenviVan {

    public static final String MODID = "renvivan";
    /**
     * Shared logger for the whole mod, named after the class that creates it.
     */
    public static final Logger LOGGER = LogUtils.getLogger();

    public RenviVan(IEventBus modBus, ModContainer container) {
        ModDataComponents.REGISTER.register(modBus);
        ModArmorMaterials.REGISTER.register(modBus);
        ModBlocks.REGISTER.register(modBus);
        ModItems.REGISTER.register(modBus);
        ModBlockEntities.REGISTER.register(modBus);
        ModMenus.REGISTER.register(modBus);
        ModAttachments.REGISTER.register(modBus);
        ModRecipes.REGISTER.register(modBus);
        ModCreativeTab.REGISTER.register(modBus);

        ModGameRules.init();

        modBus.addListener(ModCapabilities::register);
        // The chunk-loader ticket controller has to be registered through this mod-bus event; the
        // block entity holds the controller in TICKETS.
        modBus.addListener((RegisterTicketControllersEvent e) -> e.register(ChunkLoaderBlockEntity.TICKETS));
        modBus.addListener(ModNetwork::register);
        // Loading fires when the server config is first read and Reloading when its file changes;
        // both end in the same invalidation.
        modBus.addListener((ModConfigEvent.Loading e) -> onConfigChanged());
        modBus.addListener((ModConfigEvent.Reloading e) -> onConfigChanged());

        // A SERVER config belongs to a world, so its Loading event comes when that world's server
        // starts, not at game launch.
        container.registerConfig(ModConfig.Type.SERVER, LBMConfig.SPEC);

        // These are passed as classes, so only their static subscriber methods are hooked to the
        // game bus.
        NeoForge.EVENT_BUS.register(RuleEvents.class);
        NeoForge.EVENT_BUS.register(StarterKit.class);
        NeoForge.EVENT_BUS.register(EconomyEvents.class);
        NeoForge.EVENT_BUS.register(OxygenEvents.class);
        NeoForge.EVENT_BUS.register(LifeSupport.class);
        NeoForge.EVENT_BUS.register(PetGear.class);
    }

    /**
     * Runs on the first load and on every reload, so the three holders are told to invalidate each
     * time the config values change.
     */
    private static void onConfigChanged() {
        PriceRegistry.INSTANCE.invalidate();
        Biomass.invalidate();
        BlockFamilies.invalidate();
    }

    /**
     * For example, id("silo") gives renvivan:silo.
     */
    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MODID, path);
    }
}
