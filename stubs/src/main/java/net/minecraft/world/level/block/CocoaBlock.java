// Stand-in for net.minecraft.world.level.block.CocoaBlock (Minecraft): a cocoa pod on a log side, ages 0..2, growing on random ticks and with bone meal.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.storage.loot.LootParams;

public class CocoaBlock extends HorizontalDirectionalBlock implements BonemealableBlock {
    public static final MapCodec<CocoaBlock> CODEC = simpleCodec(CocoaBlock::new);
    public static final IntegerProperty AGE = BlockStateProperties.AGE_2;

    public CocoaBlock(Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, net.minecraft.core.Direction.NORTH).setValue(AGE, 0));
    }

    @Override
    protected MapCodec<? extends CocoaBlock> codec() { return CODEC; }

    /**
     * There is no survival check here, unlike the public class, where a pod needs a jungle log on
     * its facing side. There is also no placement logic and no shape that grows with age.
     */
    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(FACING, AGE); }

    @Override
    protected boolean isRandomlyTicking(BlockState state) { return state.getValue(AGE) < 2; }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        int age = state.getValue(AGE);
        if (age < 2 && CropBlock.mayGrow(level, pos, state, random.nextInt(5) == 0))
            level.setBlock(pos, state.setValue(AGE, age + 1), UPDATE_CLIENTS);
    }

    @Override
    public boolean isValidBonemealTarget(LevelReader level, BlockPos pos, BlockState state) { return state.getValue(AGE) < 2; }

    @Override
    public void performBonemeal(ServerLevel level, RandomSource random, BlockPos pos, BlockState state) {
        level.setBlock(pos, state.setValue(AGE, state.getValue(AGE) + 1), UPDATE_CLIENTS);
    }

    /** A ripe pod gives two or three beans, an unripe one. */
    @Override
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        // In the public game a ripe pod's loot table gives exactly three beans. This stub gives
        // two or three, and one for an unripe pod.
        int n = state.getValue(AGE) == 2 ? 2 + params.getLevel().random.nextInt(2) : 1;
        return List.of(new ItemStack(Items.COCOA_BEANS, n));
    }
}
