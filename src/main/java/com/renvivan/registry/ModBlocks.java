/*
 * Registers every block of the mod under its namespace, most of them built from one shared set of
 * metal machine properties. Machine kinds that share the MachineBlock class are told apart by the
 * MachineKind passed to the constructor. Blocks that need different behaviour start from fresh
 * properties or add to a copy of the machine set. Several of these blocks get their block entity
 * types from ModBlockEntities, which reads the DeferredBlocks declared here.
 */
package com.renvivan.registry;

import com.renvivan.economy.TradeStallBlock;
import com.renvivan.machine.AirlockConveyorBlock;
import com.renvivan.machine.ConveyorBlock;
import com.renvivan.machine.GlassConveyorBlock;
import com.renvivan.machine.MachineBlock;
import com.renvivan.machine.MachineKind;
import com.renvivan.machine.MarketDepotBlock;
import com.renvivan.machine.ShopTerminalBlock;
import com.renvivan.machine.SorterBlock;
import com.renvivan.machine.ToolCrateBlock;
import com.renvivan.oxygen.BiomassSiloBlock;
import com.renvivan.oxygen.OxygenGeneratorBlock;
import com.renvivan.oxygen.OxygenStorageTankBlock;
import com.renvivan.oxygen.OxygenVentBlock;

import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlocks {
    public static final DeferredRegister.Blocks REGISTER = DeferredRegister.createBlocks("renvivan");

    /**
     * Metal map colour, hardness 2.0, blast resistance 6.0 and metal sounds. A new Properties
     * object is returned on each call, so additions such as the chunk loader's light level do not
     * leak into other blocks.
     */
    private static BlockBehaviour.Properties machine() {
        return BlockBehaviour.Properties.of()
                .mapColor(MapColor.METAL)
                .strength(2.0f, 6.0f)
                .sound(SoundType.METAL);
    }

    /**
     * All six MachineBlock entries share one class and differ only in their MachineKind.
     */
    public static final DeferredBlock<MachineBlock> LUMBER_MACHINE =
            REGISTER.registerBlock("lumber_machine", p -> new MachineBlock(p, MachineKind.LUMBER), machine());

    public static final DeferredBlock<MachineBlock> MINER =
            REGISTER.registerBlock("miner", p -> new MachineBlock(p, MachineKind.MINER), machine());

    public static final DeferredBlock<MachineBlock> HARVESTER =
            REGISTER.registerBlock("harvester", p -> new MachineBlock(p, MachineKind.HARVESTER), machine());

    public static final DeferredBlock<MachineBlock> RANCHER =
            REGISTER.registerBlock("rancher", p -> new MachineBlock(p, MachineKind.RANCHER), machine());

    public static final DeferredBlock<MachineBlock> SENTRY =
            REGISTER.registerBlock("sentry", p -> new MachineBlock(p, MachineKind.SENTRY), machine());

    /**
     * The chunk loader always emits light level 7, whatever its block state.
     */
    public static final DeferredBlock<MachineBlock> CHUNK_LOADER = REGISTER.registerBlock("chunk_loader",
            p -> new MachineBlock(p, MachineKind.CHUNK_LOADER), machine().lightLevel(s -> 7));

    /**
     * The single-argument strength sets both hardness and blast resistance to 1.0.
     */
    public static final DeferredBlock<ConveyorBlock> CONVEYOR = REGISTER.registerBlock("conveyor",
            ConveyorBlock::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_GRAY).strength(1.0f).sound(SoundType.METAL)
                    // Non-occluding, so belts don't hide the faces of neighbouring blocks.
                    .noOcclusion());

    /**
     * The airlock conveyor uses the full machine properties, so unlike the other belts it is
     * opaque and tougher.
     */
    public static final DeferredBlock<AirlockConveyorBlock> AIRLOCK_CONVEYOR =
            REGISTER.registerBlock("airlock_conveyor", AirlockConveyorBlock::new, machine());

    /**
     * Hardness is 1.0, but blast resistance is 6.0, the same as the machines, and MapColor.NONE
     * leaves it off maps.
     */
    public static final DeferredBlock<GlassConveyorBlock> GLASS_CONVEYOR = REGISTER.registerBlock("glass_conveyor",
            GlassConveyorBlock::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.NONE).strength(1.0f, 6.0f)
                    .sound(SoundType.GLASS).noOcclusion()
                    // Glass-like: no mob spawning, no redstone conduction, no suffocation,
                    // does not block view.
                    .isValidSpawn((s, g, p, e) -> false)
                    .isRedstoneConductor((s, g, p) -> false)
                    .isSuffocating((s, g, p) -> false)
                    .isViewBlocking((s, g, p) -> false));

    public static final DeferredBlock<SorterBlock> SORTER = REGISTER.registerBlock("sorter",
            SorterBlock::new, machine());

    /**
     * Strength 1.5 again sets both values, making the crate as easy to break as it is to blow up.
     */
    public static final DeferredBlock<ToolCrateBlock> TOOL_CRATE = REGISTER.registerBlock("tool_crate",
            ToolCrateBlock::new, BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOD).strength(1.5f).sound(SoundType.WOOD));

    /**
     * Blast resistance 1200 keeps ordinary explosions from breaking the stall, while hardness 2.5
     * still lets it be mined.
     */
    public static final DeferredBlock<TradeStallBlock> TRADE_STALL = REGISTER.registerBlock("trade_stall",
            TradeStallBlock::new, BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOD).strength(2.5f, 1200.0f).sound(SoundType.WOOD));

    public static final DeferredBlock<MarketDepotBlock> MARKET_DEPOT = REGISTER.registerBlock("market_depot",
            MarketDepotBlock::new, machine());

    /**
     * The shop terminal adds noOcclusion to the machine set, so neighbouring faces still render
     * around it.
     */
    public static final DeferredBlock<ShopTerminalBlock> SHOP_TERMINAL = REGISTER.registerBlock("shop_terminal",
            ShopTerminalBlock::new, machine().noOcclusion());

    /**
     * The oxygen blocks all use the plain machine properties without changes.
     */
    public static final DeferredBlock<OxygenGeneratorBlock> OXYGEN_GENERATOR =
            REGISTER.registerBlock("oxygen_generator", OxygenGeneratorBlock::new, machine());

    public static final DeferredBlock<OxygenStorageTankBlock> OXYGEN_STORAGE_TANK =
            REGISTER.registerBlock("oxygen_storage_tank", OxygenStorageTankBlock::new, machine());

    public static final DeferredBlock<BiomassSiloBlock> BIOMASS_SILO =
            REGISTER.registerBlock("biomass_silo", BiomassSiloBlock::new, machine());

    public static final DeferredBlock<OxygenVentBlock> OXYGEN_VENT =
            REGISTER.registerBlock("oxygen_vent", OxygenVentBlock::new, machine());

    /**
     * Holds only static registrations and is never instantiated.
     */
    private ModBlocks() {}
}
