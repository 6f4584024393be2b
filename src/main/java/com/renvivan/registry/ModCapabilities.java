/*
 * Wires NeoForge item-handler and energy capabilities to the mod's block entities, and to the
 * plain conveyor block, when the capability registration event fires. Each provider is a lambda
 * that asks the block entity for its handler at lookup time, so this class never holds a handler
 * itself. The five machine types share one loop because they all extend MachineBlockEntity.
 * Conveyors and the sorter pass the queried side through; the other providers ignore it. Every
 * .get() here reads a registered block-entity type or block, so register only works once those
 * deferred registers have resolved.
 */
package com.renvivan.registry;

import com.renvivan.economy.TradeStallBlockEntity;
import com.renvivan.machine.AirlockConveyorBlockEntity;
import com.renvivan.machine.ConveyorBlock;
import com.renvivan.machine.GlassConveyorBlockEntity;
import com.renvivan.machine.MachineBlockEntity;
import com.renvivan.machine.MarketDepotBlockEntity;
import com.renvivan.machine.SorterBlockEntity;
import com.renvivan.machine.ToolCrateBlockEntity;
import com.renvivan.oxygen.BiomassSiloBlockEntity;
import com.renvivan.oxygen.OxygenGeneratorBlockEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;

/**
 * Registers every NeoForge capability provider in one place, keeping the item and energy handlers
 * decoupled from the concrete block-entity classes.
 */
public final class ModCapabilities {

    private ModCapabilities() {}

    /**
     * Each registerBlockEntity call pairs a capability with a block-entity type. NeoForge later
     * calls the provider with the block entity and the queried side, and that side may be null.
     */
    public static void register(RegisterCapabilitiesEvent e) {
        // -- inventories -------------------------------------------------------------------------
        List<BlockEntityType<? extends MachineBlockEntity>> machines = List.of(
                ModBlockEntities.LUMBER_MACHINE.get(),
                ModBlockEntities.MINER.get(),
                ModBlockEntities.HARVESTER.get(),
                ModBlockEntities.RANCHER.get(),
                ModBlockEntities.SENTRY.get());
        // These machines return the same automationHandler view for every side, so one loop covers
        // them. Adding a type to the list is enough to expose its inventory to other blocks that
        // query the capability.
        for (BlockEntityType<? extends MachineBlockEntity> type : machines) {
            e.registerBlockEntity(Capabilities.ItemHandler.BLOCK, type,
                    (MachineBlockEntity be, Direction side) -> be.automationHandler());
        }
        e.registerBlockEntity(Capabilities.ItemHandler.BLOCK, ModBlockEntities.MARKET_DEPOT.get(),
                (MarketDepotBlockEntity be, Direction side) -> be.handler());
        // The conveyors and the sorter forward the side, so handlerFor decides what each face
        // accepts or yields.
        e.registerBlockEntity(Capabilities.ItemHandler.BLOCK, ModBlockEntities.AIRLOCK_CONVEYOR.get(),
                (AirlockConveyorBlockEntity be, Direction side) -> be.handlerFor(side));
        e.registerBlockEntity(Capabilities.ItemHandler.BLOCK, ModBlockEntities.GLASS_CONVEYOR.get(),
                (GlassConveyorBlockEntity be, Direction side) -> be.handlerFor(side));
        e.registerBlockEntity(Capabilities.ItemHandler.BLOCK, ModBlockEntities.SORTER.get(),
                (SorterBlockEntity be, Direction side) -> be.handlerFor(side));
        e.registerBlockEntity(Capabilities.ItemHandler.BLOCK, ModBlockEntities.TOOL_CRATE.get(),
                (ToolCrateBlockEntity be, Direction side) -> be.tools());
        e.registerBlockEntity(Capabilities.ItemHandler.BLOCK, ModBlockEntities.TRADE_STALL.get(),
                (TradeStallBlockEntity be, Direction side) -> be.automationHandler());
        // The oxygen generator registers twice on the same type: items here (its biomass
        // inventory) and energy below. This is allowed because the two capabilities differ.
        e.registerBlockEntity(Capabilities.ItemHandler.BLOCK, ModBlockEntities.OXYGEN_GENERATOR.get(),
                (OxygenGeneratorBlockEntity be, Direction side) -> be.biomass());
        e.registerBlockEntity(Capabilities.ItemHandler.BLOCK, ModBlockEntities.BIOMASS_SILO.get(),
                (BiomassSiloBlockEntity be, Direction side) -> be.items());

        // -- energy ------------------------------------------------------------------------------
        e.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, ModBlockEntities.OXYGEN_GENERATOR.get(),
                (OxygenGeneratorBlockEntity be, Direction side) -> be.energy());

        // -- conveyor -> inventory bridge --------------------------------------------------------
        // The plain conveyor exposes its item handler from the block itself, via ConveyorBlock.inserter.
        e.registerBlock(Capabilities.ItemHandler.BLOCK,
                (Level level, BlockPos pos, BlockState state, BlockEntity be, Direction side) ->
                        ConveyorBlock.inserter(level, pos),
                ModBlocks.CONVEYOR.get());
    }
}
