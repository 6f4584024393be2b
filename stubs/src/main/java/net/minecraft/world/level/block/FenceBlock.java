// Stand-in for net.minecraft.world.level.block.FenceBlock (Minecraft): a fence post with arms, 1.5 blocks tall to collide with.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

public class FenceBlock extends CrossCollisionBlock {
    public static final MapCodec<FenceBlock> CODEC = simpleCodec(FenceBlock::new);

    public FenceBlock(Properties properties) { super(2.0F, 1.0F, 16.0F, 16.0F, 24.0F, properties); }

    @Override
    protected MapCodec<? extends FenceBlock> codec() { return CODEC; }

    @Override
    protected boolean attachsTo(BlockState neighbour, BlockGetter level, BlockPos pos) {
        // Minecraft also joins fence gates and keeps wooden and nether brick fences apart; this
        // stub joins any fence.
        return neighbour.getBlock() instanceof FenceBlock || neighbour.isCollisionShapeFullBlock(level, pos);
    }
}
