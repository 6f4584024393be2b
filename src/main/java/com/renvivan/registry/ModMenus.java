/*
 * Registers menu types for the mod's container screens. Each is created with
 * IMenuTypeExtension.create, whose factory also receives a buffer of extra data sent by the server
 * when the menu opens. Every constructor reference used here must therefore take a window id, the
 * player's inventory and that buffer. MACHINE is a single type used for all machine blocks, so the
 * extra data is what tells one machine's menu apart from another's.
 */
package com.renvivan.registry;

import com.renvivan.economy.TradeStallMenu;
import com.renvivan.machine.GlassConveyorMenu;
import com.renvivan.machine.MachineMenu;
import com.renvivan.machine.SorterMenu;
import com.renvivan.machine.ToolCrateMenu;
import com.renvivan.oxygen.BiomassSiloMenu;
import com.renvivan.oxygen.PetGearMenu;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Menu (GUI screen) types for every machine interface. */
public final class ModMenus {
    private ModMenus() {}

    /**
     * Registered under the renvivan namespace, so each menu id resolves to
     * renvivan:<name>, for example renvivan:sorter.
     */
    public static final DeferredRegister<MenuType<?>> REGISTER =
            DeferredRegister.create(Registries.MENU, "renvivan");

    /** Shared by every machine block. */
    public static final DeferredHolder<MenuType<?>, MenuType<MachineMenu>> MACHINE =
            REGISTER.register("machine", () -> IMenuTypeExtension.create(MachineMenu::new));

    /** The pet gear menu. */
    public static final DeferredHolder<MenuType<?>, MenuType<PetGearMenu>> PET_GEAR =
            REGISTER.register("pet_gear", () -> IMenuTypeExtension.create(PetGearMenu::new));

    /** The glass conveyor menu. */
    public static final DeferredHolder<MenuType<?>, MenuType<GlassConveyorMenu>> GLASS_CONVEYOR =
            REGISTER.register("glass_conveyor", () -> IMenuTypeExtension.create(GlassConveyorMenu::new));

    /** The sorter menu. */
    public static final DeferredHolder<MenuType<?>, MenuType<SorterMenu>> SORTER =
            REGISTER.register("sorter", () -> IMenuTypeExtension.create(SorterMenu::new));

    /** The tool crate menu. */
    public static final DeferredHolder<MenuType<?>, MenuType<ToolCrateMenu>> TOOL_CRATE =
            REGISTER.register("tool_crate", () -> IMenuTypeExtension.create(ToolCrateMenu::new));

    /** The biomass silo menu. */
    public static final DeferredHolder<MenuType<?>, MenuType<BiomassSiloMenu>> BIOMASS_SILO =
            REGISTER.register("biomass_silo", () -> IMenuTypeExtension.create(BiomassSiloMenu::new));

    /** The trade stall menu. */
    public static final DeferredHolder<MenuType<?>, MenuType<TradeStallMenu>> TRADE_STALL =
            REGISTER.register("trade_stall", () -> IMenuTypeExtension.create(TradeStallMenu::new));
}
