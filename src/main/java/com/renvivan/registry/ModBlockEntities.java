/*
 * Registers a block entity type for each machine, trade and oxygen block, each tied to exactly one
 * block from ModBlocks. Every type is built inside a supplier, so nothing is created until
 * registration runs. By then the DeferredBlocks it reads have been bound. Blocks with no entry
 * here, such as the plain conveyor and the shop terminal, have no block entity.
 */
package com.renvivan.registry;

import com.renvivan.economy.TradeStallBlockEntity;
import com.renvivan.machine.AirlockConveyorBlockEntity;
import com.renvivan.machine.ChunkLoaderBlockEntity;
import com.renvivan.machine.GlassConveyorBlockEntity;
import com.renvivan.machine.HarvesterBlockEntity;
import com.renvivan.machine.LumberMachineBlockEntity;
import com.renvivan.machine.MarketDepotBlockEntity;
import com.renvivan.machine.MinerBlockEntity;
import com.renvivan.machine.RancherBlockEntity;
import com.renvivan.machine.SentryBlockEntity;
import com.renvivan.machine.SorterBlockEntity;
import com.renvivan.machine.ToolCrateBlockEntity;
import com.renvivan.oxygen.BiomassSiloBlockEntity;
import com.renvivan.oxygen.OxygenGeneratorBlockEntity;
import com.renvivan.oxygen.OxygenStorageTankBlockEntity;
import com.renvivan.oxygen.OxygenVentBlockEntity;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlockEntities {
    public static final DeferredRegister<BlockEntityType<?>> REGISTER =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "renvivan");

    /**
     * The block is passed as a Supplier, not as a Block, because the DeferredBlock has no value
     * until block registration has run; calling get() any earlier would fail.
     */
    private static <T extends BlockEntity> DeferredHolder<BlockEntityType<?>, BlockEntityType<T>> reg(
            String name, BlockEntityType.BlockEntitySupplier<T> factory, Supplier<? extends Block> block) {
        // The type accepts only the one block given, so a block entity placed under another block
        // is invalid. Null means no data-fixer type.
        return REGISTER.register(name, () -> BlockEntityType.Builder.of(factory, block.get()).build(null));
    }

    /**
     * Each id below repeats its block's id, and each factory is a constructor taking position and
     * block state.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<LumberMachineBlockEntity>> LUMBER_MACHINE =
            reg("lumber_machine", LumberMachineBlockEntity::new, ModBlocks.LUMBER_MACHINE);

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<MinerBlockEntity>> MINER =
            reg("miner", MinerBlockEntity::new, ModBlocks.MINER);

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<HarvesterBlockEntity>> HARVESTER =
            reg("harvester", HarvesterBlockEntity::new, ModBlocks.HARVESTER);

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RancherBlockEntity>> RANCHER =
            reg("rancher", RancherBlockEntity::new, ModBlocks.RANCHER);

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SentryBlockEntity>> SENTRY =
            reg("sentry", SentryBlockEntity::new, ModBlocks.SENTRY);

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ChunkLoaderBlockEntity>> CHUNK_LOADER =
            reg("chunk_loader", ChunkLoaderBlockEntity::new, ModBlocks.CHUNK_LOADER);

    /**
     * The airlock conveyor has a block entity of its own, while the plain conveyor it resembles
     * does not.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<AirlockConveyorBlockEntity>> AIRLOCK_CONVEYOR =
            reg("airlock_conveyor", AirlockConveyorBlockEntity::new, ModBlocks.AIRLOCK_CONVEYOR);

    /**
     * Like the airlock conveyor, the glass conveyor keeps its own entity type, separate from the
     * sorter and the other machines.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<GlassConveyorBlockEntity>> GLASS_CONVEYOR =
            reg("glass_conveyor", GlassConveyorBlockEntity::new, ModBlocks.GLASS_CONVEYOR);

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SorterBlockEntity>> SORTER =
            reg("sorter", SorterBlockEntity::new, ModBlocks.SORTER);

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ToolCrateBlockEntity>> TOOL_CRATE =
            reg("tool_crate", ToolCrateBlockEntity::new, ModBlocks.TOOL_CRATE);

    /**
     * The trade stall's entity comes from the economy package, unlike the machine and oxygen
     * entities around it.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<TradeStallBlockEntity>> TRADE_STALL =
            reg("trade_stall", TradeStallBlockEntity::new, ModBlocks.TRADE_STALL);

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<MarketDepotBlockEntity>> MARKET_DEPOT =
            reg("market_depot", MarketDepotBlockEntity::new, ModBlocks.MARKET_DEPOT);

    /**
     * The four oxygen block entities follow, each bound to the block of the same name.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<OxygenGeneratorBlockEntity>> OXYGEN_GENERATOR =
            reg("oxygen_generator", OxygenGeneratorBlockEntity::new, ModBlocks.OXYGEN_GENERATOR);

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<OxygenStorageTankBlockEntity>> OXYGEN_STORAGE_TANK =
            reg("oxygen_storage_tank", OxygenStorageTankBlockEntity::new, ModBlocks.OXYGEN_STORAGE_TANK);

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<BiomassSiloBlockEntity>> BIOMASS_SILO =
            reg("biomass_silo", BiomassSiloBlockEntity::new, ModBlocks.BIOMASS_SILO);

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<OxygenVentBlockEntity>> OXYGEN_VENT =
            reg("oxygen_vent", OxygenVentBlockEntity::new, ModBlocks.OXYGEN_VENT);

    /**
     * Holds only static holders and is never instantiated.
     */
    private ModBlockEntities() {}
}
