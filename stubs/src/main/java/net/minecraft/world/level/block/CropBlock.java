// Stand-in for net.minecraft.world.level.block.CropBlock (Minecraft): a farmland crop with ages 0..7 that grows on random ticks and with bone meal.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.block.CropGrowEvent;

public class CropBlock extends Block implements BonemealableBlock {
    public static final MapCodec<CropBlock> CODEC = simpleCodec(CropBlock::new);
    public static final IntegerProperty AGE = BlockStateProperties.AGE_7;

    public CropBlock(Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(getAgeProperty(), 0));
    }

    @Override
    protected MapCodec<? extends CropBlock> codec() { return CODEC; }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(AGE); }

    protected IntegerProperty getAgeProperty() { return AGE; }

    public int getMaxAge() { return 7; }

    public int getAge(BlockState state) { return state.getValue(getAgeProperty()); }

    public BlockState getStateForAge(int age) { return defaultBlockState().setValue(getAgeProperty(), age); }

    public final boolean isMaxAge(BlockState state) { return getAge(state) >= getMaxAge(); }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return box(0, 0, 0, 16, 2 + 14 * getAge(state) / getMaxAge(), 16);
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // This checks only for farmland below. The public class also needs enough light: level 8
        // or more, or a view of the sky.
        return level.getBlockState(pos.below()).is(Blocks.FARMLAND);
    }

    /** A plant whose ground is gone breaks off and drops. */
    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) {
        if (!state.canSurvive(level, pos)) level.destroyBlock(pos, true);
    }

    @Override
    protected boolean isRandomlyTicking(BlockState state) { return !isMaxAge(state); }

    /** Grows by one age at a chance set by the farmland below (moist farmland grows faster). */
    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        int age = getAge(state);
        if (age >= getMaxAge()) return;
        BlockState soil = level.getBlockState(pos.below());
        // Only the block straight below sets the speed. The public class also counts the
        // surrounding farmland and neighbouring crops of the same kind, and it does not grow
        // without light level 9 or more.
        float speed = 1 + (soil.is(Blocks.FARMLAND) ? (soil.getValue(FarmBlock.MOISTURE) > 0 ? 3 : 1) : 0);
        // Unlike the public NeoForge crop, no CropGrowEvent.Post is posted after the age goes up.
        if (mayGrow(level, pos, state, random.nextInt((int) (25.0F / speed) + 1) == 0))
            level.setBlock(pos, getStateForAge(age + 1), UPDATE_CLIENTS);
    }

    /** Posts CropGrowEvent.Pre: listeners may force or forbid growth, otherwise the block's own chance decides. */
    static boolean mayGrow(Level level, BlockPos pos, BlockState state, boolean byChance) {
        CropGrowEvent.Pre.Result r = NeoForge.EVENT_BUS.post(new CropGrowEvent.Pre(level, pos, state)).getResult();
        return r == CropGrowEvent.Pre.Result.GROW || r == CropGrowEvent.Pre.Result.DEFAULT && byChance;
    }

    @Override
    public boolean isValidBonemealTarget(LevelReader level, BlockPos pos, BlockState state) { return !isMaxAge(state); }

    @Override
    public void performBonemeal(ServerLevel level, RandomSource random, BlockPos pos, BlockState state) {
        level.setBlock(pos, getStateForAge(Math.min(getMaxAge(), getAge(state) + 2 + random.nextInt(4))), UPDATE_CLIENTS);
    }

    /** Unripe: one seed. Ripe: the produce (the item named like the crop), one seed and up to three more. */
    @Override
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        List<ItemStack> out = new ArrayList<>();
        if (isMaxAge(state)) {
            out.add(new ItemStack(BuiltInRegistries.ITEM.get(BuiltInRegistries.BLOCK.getKey(this))));
            int seeds = 1;
            for (int i = 0; i < 3; i++) if (params.getLevel().random.nextFloat() < 0.5714286F) seeds++;
            out.add(new ItemStack(this, seeds));
        } else {
            out.add(new ItemStack(this));
        }
        out.removeIf(ItemStack::isEmpty);
        return out;
    }
}
