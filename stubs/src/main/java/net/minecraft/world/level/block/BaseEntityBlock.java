// Stand-in for net.minecraft.world.level.block.BaseEntityBlock (Minecraft): base of blocks with a block entity; drawn by their renderer unless overridden.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

public abstract class BaseEntityBlock extends Block implements EntityBlock {
    protected BaseEntityBlock(Properties properties) { super(properties); }

    @Override
    protected abstract MapCodec<? extends BaseEntityBlock> codec();

    /** The ticker when the block entity's type is the one it was written for, else none. */
}
