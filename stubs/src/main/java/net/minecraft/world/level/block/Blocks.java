// Stand-in for net.minecraft.world.level.block.Blocks (Minecraft): the vanilla blocks the mod, its tests and the host use, with hardness, tool rule, shape and drops.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class Blocks {
    public static final Block AIR = register("air", new AirBlock(Properties.of().noCollission().noLootTable().air().replaceable()));
    public static final Block STONE = register("stone", new Block(Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops()
            .drops((s, p) -> silkOr(s, p, new ItemStack(Blocks.COBBLESTONE)))));
    public static final Block GRASS_BLOCK = register("grass_block", new Block(Properties.of().strength(0.6F).sound(SoundType.GRASS)
            .drops((s, p) -> silkOr(s, p, new ItemStack(Blocks.DIRT)))));
    public static final Block DIRT = register("dirt", new Block(Properties.of().strength(0.5F).sound(SoundType.GRAVEL)));
    public static final Block COBBLESTONE = register("cobblestone", new Block(Properties.of().strength(2.0F, 6.0F).requiresCorrectToolForDrops()));
    public static final Block OAK_PLANKS = register("oak_planks", new Block(Properties.of().strength(2.0F, 3.0F).sound(SoundType.WOOD)));
    public static final Block OAK_SAPLING = register("oak_sapling", new SaplingBlock(Properties.of().noCollission().randomTicks().instabreak().sound(SoundType.GRASS)));
    public static final Block BEDROCK = register("bedrock", new Block(Properties.of().strength(-1.0F, 3600000.0F).noLootTable()));
    public static final Block BARRIER = register("barrier", new Block(Properties.of().strength(-1.0F, 3600000.8F).noLootTable().noOcclusion()));
    public static final Block OAK_LOG = register("oak_log", new RotatedPillarBlock(Properties.of().strength(2.0F).sound(SoundType.WOOD)));
    public static final Block OAK_LEAVES = register("oak_leaves", new LeavesBlock(Properties.of().strength(0.2F).sound(SoundType.GRASS).noOcclusion()
            .isValidSpawn((s, g, p, e) -> false).isSuffocating((s, g, p) -> false).isViewBlocking((s, g, p) -> false)));
    public static final Block GLASS = register("glass", new Block(glass().drops(Blocks::silkOnly)));
    public static final Block COBWEB = register("cobweb", new Block(Properties.of().noCollission().requiresCorrectToolForDrops().strength(4.0F)
            .sound(SoundType.COBWEB).drops(Blocks::cobwebDrops)));
    /**
     * Fortune is ignored, so the ore always gives one raw iron or coal; Minecraft raises ore drops
     * with Fortune.
     */
    public static final Block IRON_ORE = register("iron_ore", new Block(Properties.of().strength(3.0F, 3.0F).requiresCorrectToolForDrops()
            .drops((s, p) -> silkOr(s, p, new ItemStack(Items.RAW_IRON)))));
    public static final Block COAL_ORE = register("coal_ore", new Block(Properties.of().strength(3.0F, 3.0F).requiresCorrectToolForDrops()
            .drops((s, p) -> silkOr(s, p, new ItemStack(Items.COAL)))));
    public static final Block IRON_BLOCK = register("iron_block", new Block(Properties.of().strength(5.0F, 6.0F).requiresCorrectToolForDrops().sound(SoundType.METAL)));
    /**
     * Plain blocks here; Minecraft's unwaxed copper oxidises to its next stage on random ticks,
     * which these never do.
     */
    public static final Block COPPER_BLOCK = register("copper_block", copper());
    public static final Block EXPOSED_COPPER = register("exposed_copper", copper());
    public static final Block WEATHERED_COPPER = register("weathered_copper", copper());
    public static final Block OXIDIZED_COPPER = register("oxidized_copper", copper());
    public static final Block WAXED_COPPER_BLOCK = register("waxed_copper_block", copper());
    public static final Block WAXED_OXIDIZED_COPPER = register("waxed_oxidized_copper", copper());
    // The stairs are kept as whole blocks: nothing here depends on a stair's shape.
    public static final Block CUT_COPPER_STAIRS = register("cut_copper_stairs", copper());
    public static final Block EXPOSED_CUT_COPPER_STAIRS = register("exposed_cut_copper_stairs", copper());
    public static final Block WEATHERED_CUT_COPPER_STAIRS = register("weathered_cut_copper_stairs", copper());
    public static final Block OXIDIZED_CUT_COPPER_STAIRS = register("oxidized_cut_copper_stairs", copper());
    public static final Block WAXED_CUT_COPPER_STAIRS = register("waxed_cut_copper_stairs", copper());
    public static final Block WAXED_WEATHERED_CUT_COPPER_STAIRS = register("waxed_weathered_cut_copper_stairs", copper());
    public static final Block STONE_BRICKS = register("stone_bricks", new Block(Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops()));
    public static final Block CHEST = register("chest", new ChestBlock(Properties.of().strength(2.5F).sound(SoundType.WOOD)));
    public static final Block WHEAT = register("wheat", new CropBlock(Properties.of().noCollission().randomTicks().instabreak().sound(SoundType.CROP)));
    public static final Block FARMLAND = register("farmland", new FarmBlock(Properties.of().randomTicks().strength(0.6F).sound(SoundType.GRAVEL)
            .isViewBlocking((s, g, p) -> true).isSuffocating((s, g, p) -> true).drops((s, p) -> List.of(new ItemStack(Blocks.DIRT)))));
    public static final Block SNOW = register("snow", new SnowLayerBlock(Properties.of().strength(0.1F).requiresCorrectToolForDrops().sound(SoundType.SNOW)));
    public static final Block SNOW_BLOCK = register("snow_block", new Block(Properties.of().requiresCorrectToolForDrops().strength(0.2F).sound(SoundType.SNOW)));
    /**
     * A full cube here; Minecraft's dirt path is one pixel lower.
     */
    public static final Block DIRT_PATH = register("dirt_path", new Block(Properties.of().strength(0.65F).sound(SoundType.GRASS)
            .drops((s, p) -> List.of(new ItemStack(Blocks.DIRT)))));
    public static final Block GLASS_PANE = register("glass_pane", new IronBarsBlock(glass().drops(Blocks::silkOnly)));
    public static final Block IRON_TRAPDOOR = register("iron_trapdoor", new TrapDoorBlock(Properties.of().requiresCorrectToolForDrops().strength(5.0F)
            .noOcclusion().sound(SoundType.METAL)));
    public static final Block REDSTONE_BLOCK = register("redstone_block", new PoweredBlock(Properties.of().requiresCorrectToolForDrops().strength(5.0F, 6.0F)
            .sound(SoundType.METAL).isRedstoneConductor((s, g, p) -> false)));
    public static final Block WHITE_CONCRETE = register("white_concrete", new Block(Properties.of().requiresCorrectToolForDrops().strength(1.8F)));
    /**
     * A plain block here; Minecraft's concrete powder falls and turns to concrete beside water.
     */
    public static final Block WHITE_CONCRETE_POWDER = register("white_concrete_powder", new Block(Properties.of().strength(0.5F).sound(SoundType.GRAVEL)));
    public static final Block CAULDRON = register("cauldron", new Block(Properties.of().requiresCorrectToolForDrops().strength(2.0F).noOcclusion()));
    public static final Block WATER_CAULDRON = register("water_cauldron", new Block(Properties.of().requiresCorrectToolForDrops().strength(2.0F).noOcclusion()
            .drops((s, p) -> List.of(new ItemStack(Blocks.CAULDRON)))) {
        /** A filled cauldron has no item of its own: picking it gives the cauldron. */
        @Override public ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state) { return new ItemStack(Blocks.CAULDRON); }
    });
    public static final Block NETHER_WART = register("nether_wart", new NetherWartBlock(Properties.of().noCollission().randomTicks().instabreak()));
    public static final Block COCOA = register("cocoa", new CocoaBlock(Properties.of().randomTicks().strength(0.2F, 3.0F).sound(SoundType.WOOD).noOcclusion()));
    public static final Block SWEET_BERRY_BUSH = register("sweet_berry_bush", new SweetBerryBushBlock(Properties.of().randomTicks().noCollission()));
    // Glow berry vines as plain blocks: only their ids are read (the mod's no_hand_harvest tag).
    public static final Block CAVE_VINES = register("cave_vines", new Block(Properties.of().noCollission().instabreak()));
    public static final Block CAVE_VINES_PLANT = register("cave_vines_plant", new Block(Properties.of().noCollission().instabreak()));
    // Carrots and potatoes are their own seed: CropBlock's drops give one unripe, one to four ripe.
    public static final Block CARROTS = register("carrots", new CropBlock(crop()));
    public static final Block POTATOES = register("potatoes", new CropBlock(crop()));
    public static final Block BEETROOTS = register("beetroots", new CropBlock(crop()) {
        @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(BlockStateProperties.AGE_3); }
        @Override protected IntegerProperty getAgeProperty() { return BlockStateProperties.AGE_3; }
        @Override public int getMaxAge() { return 3; }
        /** Ripe: a beetroot besides the seeds. */
        @Override protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
            List<ItemStack> out = new ArrayList<>(super.getDrops(state, params));
            if (isMaxAge(state)) out.add(0, new ItemStack(Items.BEETROOT));
            return out;
        }
    });
    public static final Block MELON = register("melon", new Block(Properties.of().strength(1.0F).sound(SoundType.WOOD)
            .drops((s, p) -> silkOr(s, p, new ItemStack(Items.MELON_SLICE, 3 + p.getLevel().random.nextInt(5))))));
    public static final Block PUMPKIN = register("pumpkin", new Block(Properties.of().strength(1.0F).sound(SoundType.WOOD)));
    /**
     * Neither stalk has random ticks here, so unlike Minecraft's they never grow.
     */
    public static final Block SUGAR_CANE = register("sugar_cane", new Stalk(Properties.of().noCollission().instabreak().sound(SoundType.GRASS), Block.box(2, 0, 2, 14, 16, 14)));
    public static final Block CACTUS = register("cactus", new Stalk(Properties.of().strength(0.4F).noOcclusion(), Block.box(1, 0, 1, 15, 15, 15)));
    /**
     * Plain full blocks here; Minecraft's anvils face a direction, fall when unsupported and open
     * a repair screen.
     */
    public static final Block ANVIL = register("anvil", anvil());
    public static final Block CHIPPED_ANVIL = register("chipped_anvil", anvil());
    public static final Block DAMAGED_ANVIL = register("damaged_anvil", anvil());
    /**
     * Full height here; Minecraft's mud has a collision box two pixels short of a full block.
     */
    public static final Block MUD = register("mud", new Block(Properties.of().strength(0.5F).sound(SoundType.GRAVEL)));
    public static final Block PACKED_MUD = register("packed_mud", new Block(Properties.of().strength(1.0F, 3.0F).sound(SoundType.GRAVEL)));
    public static final Block NETHERRACK = register("netherrack", new Block(Properties.of().requiresCorrectToolForDrops().strength(0.4F)));
    public static final Block SPONGE = register("sponge", new Block(Properties.of().strength(0.6F).sound(SoundType.GRASS)));
    public static final Block WET_SPONGE = register("wet_sponge", new Block(Properties.of().strength(0.6F).sound(SoundType.GRASS)));
    public static final Block OAK_DOOR = register("oak_door", new DoorBlock(Properties.of().strength(3.0F).sound(SoundType.WOOD).noOcclusion()));

    private Blocks() {}

    private static Block register(String id, Block block) { return Registry.register(BuiltInRegistries.BLOCK, id, block); }

    private static Properties glass() {
        return Properties.of().strength(0.3F).sound(SoundType.GLASS).noOcclusion().isValidSpawn((s, g, p, e) -> false)
                .isRedstoneConductor((s, g, p) -> false).isSuffocating((s, g, p) -> false).isViewBlocking((s, g, p) -> false);
    }

    private static Properties crop() { return Properties.of().noCollission().randomTicks().instabreak().sound(SoundType.CROP); }

    private static Block anvil() { return new Block(Properties.of().requiresCorrectToolForDrops().strength(5.0F, 1200.0F).sound(SoundType.METAL)); }

    private static Block copper() {
        return new Block(Properties.of().requiresCorrectToolForDrops().strength(3.0F, 6.0F).sound(SoundType.COPPER));
    }

    private static List<ItemStack> silkOr(BlockState state, LootParams.Builder p, ItemStack other) {
        return List.of(LootTable.hasSilkTouch(p) ? new ItemStack(state.getBlock()) : other);
    }

    private static List<ItemStack> silkOnly(BlockState state, LootParams.Builder p) {
        return LootTable.hasSilkTouch(p) ? List.of(new ItemStack(state.getBlock())) : List.of();
    }

    /** Shears or silk touch keep the web; a sword cuts it into string. */
    private static List<ItemStack> cobwebDrops(BlockState state, LootParams.Builder p) {
        ItemStack tool = LootTable.tool(p);
        if (tool.is(Items.SHEARS) || LootTable.hasSilkTouch(p)) return List.of(new ItemStack(state.getBlock()));
        return tool.getItem() instanceof SwordItem ? List.of(new ItemStack(Items.STRING)) : List.of();
    }

    /** Sugar cane and cactus: stand on their own kind or on solid ground (the stand-in has no sand or water); break off when that is gone. */
    private static final class Stalk extends Block {
        private final VoxelShape shape;

        Stalk(Properties properties, VoxelShape shape) { super(properties); this.shape = shape; }

        @Override
        protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return shape; }

        @Override
        protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
            BlockState below = level.getBlockState(pos.below());
            // Minecraft's cactus also breaks beside a solid block or lava, and its sugar cane
            // needs water next to the ground block; neither is checked here.
            return below.is(this) || below.isCollisionShapeFullBlock(level, pos.below());
        }

        @Override
        protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) {
            // Breaks at once, with drops; Minecraft schedules a tick on the change and breaks the
            // block in that tick.
            if (!state.canSurvive(level, pos)) level.destroyBlock(pos, true);
        }
    }
}
