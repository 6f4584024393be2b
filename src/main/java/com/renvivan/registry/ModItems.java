/*
 * Declares every item through one deferred item register. It holds the picker, the oxygen mask,
 * three oxygen tank tiers built by tank, machine upgrades built by upgrade, and a plain block item
 * for each block. ModCreativeTab lists these entries as they were added, so the order here is also
 * the creative tab order. The mask and the tanks share the OXYGEN_SUIT armor material. Each tank
 * ties into ModDataComponents.OXYGEN and LBMConfig.
 */
package com.renvivan.registry;

import com.renvivan.LBMConfig;
import com.renvivan.item.OxygenContents;
import com.renvivan.item.OxygenTankItem;
import com.renvivan.item.PickerItem;
import com.renvivan.item.UpgradeItem;

import java.util.function.IntSupplier;

import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/** All items: the picker, the oxygen suit, machine upgrades and block items for every placeable block. */
public final class ModItems {
    private ModItems() {}

    public static final DeferredRegister.Items REGISTER = DeferredRegister.createItems("renvivan");

    // -- tools ----------------------------------------------------------------------------------

    public static final DeferredItem<PickerItem> PICKER =
            REGISTER.registerItem("picker", PickerItem::new, new Item.Properties().stacksTo(1));

    /** Oxygen mask, the helmet of the oxygen suit. */
    public static final DeferredItem<ArmorItem> OXYGEN_MASK = REGISTER.registerItem("oxygen_mask",
            p -> new ArmorItem(ModArmorMaterials.OXYGEN_SUIT, ArmorItem.Type.HELMET, p),
            new Item.Properties().stacksTo(1));

    /** Oxygen chest tanks; capacity is read from the config, with the given default as fallback. */
    public static final DeferredItem<OxygenTankItem> OXYGEN_TANK = tank(
            "oxygen_tank", 1200, () -> LBMConfig.get(LBMConfig.TANK_CAPACITY, 1200));
    public static final DeferredItem<OxygenTankItem> LARGE_OXYGEN_TANK = tank(
            "large_oxygen_tank", 2400, () -> LBMConfig.get(LBMConfig.LARGE_TANK_CAPACITY, 2400));
    public static final DeferredItem<OxygenTankItem> HUGE_OXYGEN_TANK = tank(
            "huge_oxygen_tank", 4800, () -> LBMConfig.get(LBMConfig.HUGE_TANK_CAPACITY, 4800));

    /** Shared builder for the three oxygen tank tiers. */
    private static DeferredItem<OxygenTankItem> tank(String name, int defaultCapacity,
            IntSupplier capacity) {
        // Tanks are chestplate-slot armor that stack to one. Each starts with a default oxygen
        // component built from 0 and defaultCapacity. For example, a new huge tank carries
        // OxygenContents(0, 4800) whatever the config says.
        return REGISTER.registerItem(name, p -> new OxygenTankItem(ModArmorMaterials.OXYGEN_SUIT, ArmorItem.Type.CHESTPLATE,
                p.component(ModDataComponents.OXYGEN.get(), new OxygenContents(0, defaultCapacity)), capacity),
                new Item.Properties().stacksTo(1));
    }

    // -- machine upgrades -----------------------------------------------------------------------

    public static final DeferredItem<UpgradeItem> SIZE_UPGRADE_1 =
            upgrade("size_upgrade_1", UpgradeItem.Kind.SIZE, 1, 1);
    public static final DeferredItem<UpgradeItem> SIZE_UPGRADE_2 =
            upgrade("size_upgrade_2", UpgradeItem.Kind.SIZE, 2, 1);
    public static final DeferredItem<UpgradeItem> SIZE_UPGRADE_3 =
            upgrade("size_upgrade_3", UpgradeItem.Kind.SIZE, 3, 1);
    public static final DeferredItem<UpgradeItem> RANGE_UPGRADE =
            upgrade("range_upgrade", UpgradeItem.Kind.RANGE, 1, 2);
    public static final DeferredItem<UpgradeItem> SPEED_UPGRADE =
            upgrade("speed_upgrade", UpgradeItem.Kind.SPEED, 1, 16);
    public static final DeferredItem<UpgradeItem> ORE_FILTER_UPGRADE =
            upgrade("ore_filter_upgrade", UpgradeItem.Kind.ORE_FILTER, 1, 1);

    /**
     * stack becomes the Item.Properties stack limit. kind and tier go to the UpgradeItem
     * constructor together with the properties.
     */
    private static DeferredItem<UpgradeItem> upgrade(String name, UpgradeItem.Kind kind, int tier, int stack) {
        return REGISTER.registerItem(name,
                p -> new UpgradeItem(p, kind, tier),
                new Item.Properties().stacksTo(stack));
    }

    // -- block items ----------------------------------------------------------------------------

    public static final DeferredItem<BlockItem> LUMBER_MACHINE =
            REGISTER.registerSimpleBlockItem(ModBlocks.LUMBER_MACHINE);
    public static final DeferredItem<BlockItem> MINER =
            REGISTER.registerSimpleBlockItem(ModBlocks.MINER);
    public static final DeferredItem<BlockItem> HARVESTER =
            REGISTER.registerSimpleBlockItem(ModBlocks.HARVESTER);
    public static final DeferredItem<BlockItem> RANCHER =
            REGISTER.registerSimpleBlockItem(ModBlocks.RANCHER);
    public static final DeferredItem<BlockItem> SENTRY =
            REGISTER.registerSimpleBlockItem(ModBlocks.SENTRY);
    public static final DeferredItem<BlockItem> CHUNK_LOADER =
            REGISTER.registerSimpleBlockItem(ModBlocks.CHUNK_LOADER);
    public static final DeferredItem<BlockItem> CONVEYOR =
            REGISTER.registerSimpleBlockItem(ModBlocks.CONVEYOR);
    public static final DeferredItem<BlockItem> AIRLOCK_CONVEYOR =
            REGISTER.registerSimpleBlockItem(ModBlocks.AIRLOCK_CONVEYOR);
    public static final DeferredItem<BlockItem> GLASS_CONVEYOR =
            REGISTER.registerSimpleBlockItem(ModBlocks.GLASS_CONVEYOR);
    public static final DeferredItem<BlockItem> SORTER =
            REGISTER.registerSimpleBlockItem(ModBlocks.SORTER);
    public static final DeferredItem<BlockItem> TOOL_CRATE =
            REGISTER.registerSimpleBlockItem(ModBlocks.TOOL_CRATE);
    public static final DeferredItem<BlockItem> TRADE_STALL =
            REGISTER.registerSimpleBlockItem(ModBlocks.TRADE_STALL);
    public static final DeferredItem<BlockItem> MARKET_DEPOT =
            REGISTER.registerSimpleBlockItem(ModBlocks.MARKET_DEPOT);
    public static final DeferredItem<BlockItem> SHOP_TERMINAL =
            REGISTER.registerSimpleBlockItem(ModBlocks.SHOP_TERMINAL);
    public static final DeferredItem<BlockItem> OXYGEN_GENERATOR =
            REGISTER.registerSimpleBlockItem(ModBlocks.OXYGEN_GENERATOR);
    public static final DeferredItem<BlockItem> OXYGEN_STORAGE_TANK =
            REGISTER.registerSimpleBlockItem(ModBlocks.OXYGEN_STORAGE_TANK);
    public static final DeferredItem<BlockItem> BIOMASS_SILO =
            REGISTER.registerSimpleBlockItem(ModBlocks.BIOMASS_SILO);
    /**
     * Last entry, so it appears last in the creative tab.
     */
    public static final DeferredItem<BlockItem> OXYGEN_VENT =
            REGISTER.registerSimpleBlockItem(ModBlocks.OXYGEN_VENT);
}
