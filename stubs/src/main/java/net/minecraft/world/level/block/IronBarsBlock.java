// Stand-in for net.minecraft.world.level.block.IronBarsBlock (Minecraft): glass panes and iron bars, joining each other and full blocks.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

public class IronBarsBlock extends CrossCollisionBlock {
    public static final MapCodec<IronBarsBlock> CODEC = simpleCodec(IronBarsBlock::new);

    public IronBarsBlock(Properties properties) { super(1.0F, 1.0F, 16.0F, 16.0F, 16.0F, properties); }

    @Override
    protected MapCodec<? extends IronBarsBlock> codec() { return CODEC; }

    @Override
    protected boolean attachsTo(BlockState neighbour, BlockGetter level, BlockPos pos) {
        // Minecraft also joins walls and checks the neighbour's sturdy face, not a full collision
        // shape.
        return neighbour.getBlock() instanceof IronBarsBlock || neighbour.isCollisionShapeFullBlock(level, pos);
    }
}
