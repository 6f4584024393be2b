// Stand-in for net.minecraft.world.level.block.SaplingBlock (Minecraft): a sapling that grows in two stages (random ticks or bone meal) into a plain oak tree.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Unlike Minecraft, every sapling here grows the same plain oak, with no tree grower per wood type
 * and no large or fancy variants.
 */
public class SaplingBlock extends Block implements BonemealableBlock {
    public static final MapCodec<SaplingBlock> CODEC = simpleCodec(SaplingBlock::new);
    public static final IntegerProperty STAGE = BlockStateProperties.STAGE;
    private static final VoxelShape SHAPE = box(2, 0, 2, 14, 12, 14);

    public SaplingBlock(Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(STAGE, 0));
    }

    @Override
    protected MapCodec<? extends SaplingBlock> codec() { return CODEC; }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(STAGE); }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return SHAPE; }

    /** Saplings stand on dirt, grass or farmland. */
    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        BlockState below = level.getBlockState(pos.below());
        // Minecraft accepts any block tagged as dirt, such as podzol, coarse dirt or moss, plus
        // farmland; this stub accepts only these three.
        return below.is(Blocks.DIRT) || below.is(Blocks.GRASS_BLOCK) || below.is(Blocks.FARMLAND);
    }

    /** A plant whose ground is gone breaks off and drops. */
    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) {
        if (!state.canSurvive(level, pos)) level.destroyBlock(pos, true);
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Minecraft also needs a light level of at least 9 above the sapling before this 1-in-7
        // roll; this stub has no light check.
        if (random.nextInt(7) == 0) advanceTree(level, pos, state, random);
    }

    public void advanceTree(ServerLevel level, BlockPos pos, BlockState state, RandomSource random) {
        if (state.getValue(STAGE) == 0) level.setBlock(pos, state.cycle(STAGE), UPDATE_INVISIBLE);
        else growTree(level, pos, random);
    }

    /** A plain oak: a 4-6 log trunk under a blob of natural leaves (two 5x5 layers, two 3x3 layers). */
    private static boolean growTree(ServerLevel level, BlockPos pos, RandomSource random) {
        int height = 4 + random.nextInt(3);
        if (level.isOutsideBuildHeight(pos.above(height + 1))) return false;
        for (int i = 1; i <= height; i++) {
            BlockState s = level.getBlockState(pos.above(i));
            if (!s.isAir() && !s.canBeReplaced() && !(s.getBlock() instanceof LeavesBlock)) return false;
        }
        BlockState soil = level.getBlockState(pos.below());
        if (soil.is(Blocks.GRASS_BLOCK) || soil.is(Blocks.FARMLAND)) level.setBlock(pos.below(), Blocks.DIRT.defaultBlockState(), UPDATE_ALL);
        for (int i = 0; i < height; i++) level.setBlock(pos.above(i), Blocks.OAK_LOG.defaultBlockState(), UPDATE_ALL);
        for (int dy = height - 3; dy <= height; dy++) {
            int r = dy >= height - 1 ? 1 : 2;
            for (int dx = -r; dx <= r; dx++)
                for (int dz = -r; dz <= r; dz++) {
                    boolean corner = Math.abs(dx) == r && Math.abs(dz) == r;
                    if (corner && (dy == height || random.nextInt(2) == 0)) continue;
                    BlockPos p = pos.offset(dx, dy, dz);
                    BlockState s = level.getBlockState(p);
                    if (!s.isAir() && !s.canBeReplaced()) continue;
                    int distance = Math.min(7, Math.abs(dx) + Math.abs(dz) + Math.max(0, dy - (height - 1)));
                    level.setBlock(p, Blocks.OAK_LEAVES.defaultBlockState().setValue(LeavesBlock.DISTANCE, Math.max(1, distance)), UPDATE_ALL);
                }
        }
        return true;
    }

    @Override
    public boolean isValidBonemealTarget(LevelReader level, BlockPos pos, BlockState state) { return true; }

    @Override
    public void performBonemeal(ServerLevel level, RandomSource random, BlockPos pos, BlockState state) {
        advanceTree(level, pos, state, random);
    }
}
