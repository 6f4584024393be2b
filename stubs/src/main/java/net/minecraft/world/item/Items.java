// Stand-in for net.minecraft.world.item.Items (Minecraft): the vanilla items the mod, its tests and the host use.
package net.minecraft.world.item;

import java.util.function.Function;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public class Items {
    /**
     * A plain block item here, while Minecraft's air is an AirItem.
     */
    public static final Item AIR = block(Blocks.AIR, "air");
    public static final Item STONE = block(Blocks.STONE, "stone");
    public static final Item GRASS_BLOCK = block(Blocks.GRASS_BLOCK, "grass_block");
    public static final Item DIRT = block(Blocks.DIRT, "dirt");
    public static final Item COBBLESTONE = block(Blocks.COBBLESTONE, "cobblestone");
    public static final Item OAK_PLANKS = block(Blocks.OAK_PLANKS, "oak_planks");
    public static final Item OAK_SAPLING = block(Blocks.OAK_SAPLING, "oak_sapling");
    public static final Item BEDROCK = block(Blocks.BEDROCK, "bedrock");
    public static final Item OAK_LOG = block(Blocks.OAK_LOG, "oak_log");
    public static final Item OAK_LEAVES = block(Blocks.OAK_LEAVES, "oak_leaves");
    public static final Item GLASS = block(Blocks.GLASS, "glass");
    public static final Item COBWEB = block(Blocks.COBWEB, "cobweb");
    public static final Item IRON_ORE = block(Blocks.IRON_ORE, "iron_ore");
    public static final Item COAL_ORE = block(Blocks.COAL_ORE, "coal_ore");
    public static final Item IRON_BLOCK = block(Blocks.IRON_BLOCK, "iron_block");
    public static final Item COPPER_BLOCK = block(Blocks.COPPER_BLOCK, "copper_block");
    public static final Item OXIDIZED_COPPER = block(Blocks.OXIDIZED_COPPER, "oxidized_copper");
    public static final Item CUT_COPPER_STAIRS = block(Blocks.CUT_COPPER_STAIRS, "cut_copper_stairs");
    public static final Item WEATHERED_CUT_COPPER_STAIRS = block(Blocks.WEATHERED_CUT_COPPER_STAIRS, "weathered_cut_copper_stairs");
    public static final Item WAXED_COPPER_BLOCK = block(Blocks.WAXED_COPPER_BLOCK, "waxed_copper_block");
    public static final Item WAXED_OXIDIZED_COPPER = block(Blocks.WAXED_OXIDIZED_COPPER, "waxed_oxidized_copper");
    public static final Item WAXED_CUT_COPPER_STAIRS = block(Blocks.WAXED_CUT_COPPER_STAIRS, "waxed_cut_copper_stairs");
    public static final Item WAXED_WEATHERED_CUT_COPPER_STAIRS = block(Blocks.WAXED_WEATHERED_CUT_COPPER_STAIRS, "waxed_weathered_cut_copper_stairs");
    public static final Item STONE_BRICKS = block(Blocks.STONE_BRICKS, "stone_bricks");
    public static final Item CHEST = block(Blocks.CHEST, "chest");
    public static final Item FARMLAND = block(Blocks.FARMLAND, "farmland");
    public static final Item SNOW = block(Blocks.SNOW, "snow");
    public static final Item SNOW_BLOCK = block(Blocks.SNOW_BLOCK, "snow_block");
    public static final Item DIRT_PATH = block(Blocks.DIRT_PATH, "dirt_path");
    public static final Item GLASS_PANE = block(Blocks.GLASS_PANE, "glass_pane");
    public static final Item IRON_TRAPDOOR = block(Blocks.IRON_TRAPDOOR, "iron_trapdoor");
    public static final Item REDSTONE_BLOCK = block(Blocks.REDSTONE_BLOCK, "redstone_block");
    public static final Item WHITE_CONCRETE = block(Blocks.WHITE_CONCRETE, "white_concrete");
    public static final Item WHITE_CONCRETE_POWDER = block(Blocks.WHITE_CONCRETE_POWDER, "white_concrete_powder");
    public static final Item CAULDRON = block(Blocks.CAULDRON, "cauldron");
    public static final Item MELON = block(Blocks.MELON, "melon");
    public static final Item PUMPKIN = block(Blocks.PUMPKIN, "pumpkin");
    public static final Item SUGAR_CANE = block(Blocks.SUGAR_CANE, "sugar_cane");
    public static final Item CACTUS = block(Blocks.CACTUS, "cactus");
    public static final Item ANVIL = block(Blocks.ANVIL, "anvil");
    public static final Item CHIPPED_ANVIL = block(Blocks.CHIPPED_ANVIL, "chipped_anvil");
    public static final Item DAMAGED_ANVIL = block(Blocks.DAMAGED_ANVIL, "damaged_anvil");
    public static final Item MUD = block(Blocks.MUD, "mud");
    public static final Item PACKED_MUD = block(Blocks.PACKED_MUD, "packed_mud");
    public static final Item NETHERRACK = block(Blocks.NETHERRACK, "netherrack");
    public static final Item SPONGE = block(Blocks.SPONGE, "sponge");
    public static final Item WET_SPONGE = block(Blocks.WET_SPONGE, "wet_sponge");
    public static final Item SHEARS = register("shears", ShearsItem::new, new Item.Properties().durability(238));
    /**
     * Built without a food component here, while in Minecraft apple, beef, mutton, rotten flesh,
     * bread, carrot, potato, beetroot, melon slice and sweet berries are all food items.
     */
    public static final Item APPLE = item("apple");
    public static final Item STICK = item("stick");
    public static final Item STRING = item("string");
    public static final Item SNOWBALL = register("snowball", Item::new, new Item.Properties().stacksTo(16));
    public static final Item DIAMOND = item("diamond");
    public static final Item EMERALD = item("emerald");
    public static final Item GOLD_INGOT = item("gold_ingot");
    public static final Item REDSTONE = item("redstone");
    public static final Item BUCKET = register("bucket", Item::new, new Item.Properties().stacksTo(16));
    public static final Item IRON_INGOT = item("iron_ingot");
    public static final Item RAW_IRON = item("raw_iron");
    public static final Item COAL = item("coal");
    public static final Item WHEAT_SEEDS = register("wheat_seeds", p -> new ItemNameBlockItem(Blocks.WHEAT, p), new Item.Properties());
    public static final Item WHEAT = item("wheat");
    /**
     * A plain item here, while in Minecraft white wool is the block item of the white wool block,
     * so it places that block and Item.byBlock finds it.
     */
    public static final Item WHITE_WOOL = item("white_wool");
    public static final Item LEATHER = item("leather");
    public static final Item BEEF = item("beef");
    public static final Item MUTTON = item("mutton");
    public static final Item ROTTEN_FLESH = item("rotten_flesh");
    public static final Item BREAD = item("bread");
    public static final Item NAME_TAG = register("name_tag", NameTagItem::new, new Item.Properties());
    public static final Item OAK_DOOR = register("oak_door", p -> new DoubleHighBlockItem(Blocks.OAK_DOOR, p), new Item.Properties());
    public static final Item NETHER_WART = register("nether_wart", p -> new ItemNameBlockItem(Blocks.NETHER_WART, p), new Item.Properties());
    public static final Item COCOA_BEANS = register("cocoa_beans", p -> new ItemNameBlockItem(Blocks.COCOA, p), new Item.Properties());
    public static final Item SWEET_BERRIES = register("sweet_berries", p -> new ItemNameBlockItem(Blocks.SWEET_BERRY_BUSH, p), new Item.Properties());
    public static final Item CARROT = register("carrot", p -> new ItemNameBlockItem(Blocks.CARROTS, p), new Item.Properties());
    public static final Item POTATO = register("potato", p -> new ItemNameBlockItem(Blocks.POTATOES, p), new Item.Properties());
    public static final Item BEETROOT = item("beetroot");
    public static final Item BEETROOT_SEEDS = register("beetroot_seeds", p -> new ItemNameBlockItem(Blocks.BEETROOTS, p), new Item.Properties());
    public static final Item MELON_SLICE = item("melon_slice");
    public static final Item WOODEN_PICKAXE = register("wooden_pickaxe", p -> new PickaxeItem(Tiers.WOOD, p), pickaxe(Tiers.WOOD));
    public static final Item WOODEN_AXE = register("wooden_axe", p -> new AxeItem(Tiers.WOOD, p), tool(Tiers.WOOD, 6.0F, -3.2F));
    public static final Item WOODEN_HOE = register("wooden_hoe", p -> new HoeItem(Tiers.WOOD, p), tool(Tiers.WOOD, 0.0F, -3.0F));
    public static final Item STONE_PICKAXE = register("stone_pickaxe", p -> new PickaxeItem(Tiers.STONE, p), pickaxe(Tiers.STONE));
    public static final Item GOLDEN_PICKAXE = register("golden_pickaxe", p -> new PickaxeItem(Tiers.GOLD, p), pickaxe(Tiers.GOLD));
    public static final Item IRON_SWORD = register("iron_sword", p -> new SwordItem(Tiers.IRON, p),
            new Item.Properties().attributes(SwordItem.createAttributes(Tiers.IRON, 3, -2.4F)));
    public static final Item IRON_PICKAXE = register("iron_pickaxe", p -> new PickaxeItem(Tiers.IRON, p), pickaxe(Tiers.IRON));
    public static final Item IRON_AXE = register("iron_axe", p -> new AxeItem(Tiers.IRON, p), tool(Tiers.IRON, 6.0F, -3.1F));
    public static final Item DIAMOND_PICKAXE = register("diamond_pickaxe", p -> new PickaxeItem(Tiers.DIAMOND, p), pickaxe(Tiers.DIAMOND));
    /**
     * Not fire resistant here, unlike Minecraft's netherite pickaxe.
     */
    public static final Item NETHERITE_PICKAXE = register("netherite_pickaxe", p -> new PickaxeItem(Tiers.NETHERITE, p), pickaxe(Tiers.NETHERITE));

    private static Item.Properties pickaxe(Tier tier) { return new Item.Properties().attributes(DiggerItem.createAttributes(tier, 1.0F, -2.8F)); }

    private static Item.Properties tool(Tier tier, float damage, float speed) {
        return new Item.Properties().attributes(DiggerItem.createAttributes(tier, damage, speed));
    }

    private static Item item(String name) {
        return register(name, Item::new, new Item.Properties());
    }

    private static Item block(Block block, String name) { return register(name, p -> new BlockItem(block, p), new Item.Properties()); }

    private static Item register(String name, Function<Item.Properties, Item> factory, Item.Properties properties) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(name), factory.apply(properties));
    }
}
