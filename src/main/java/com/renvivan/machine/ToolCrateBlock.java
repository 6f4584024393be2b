/*
 * The tool crate block: a cube holding spare tools that neighbouring machines restock from. Using
 * it opens the crate screen; comparators read how full it is, and its tools drop on removal.
 */
package com.renvivan.machine;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A plain cube with a ToolCrateBlockEntity and no ticker, so the crate does nothing on its own
 * each tick. A use on the server opens a ToolCrateMenu on the live crate, comparators ask the
 * entity for comparatorSignal, and removal drops a copy of every slot of its tools() handler.
 */
public class ToolCrateBlock extends Block implements EntityBlock {

    public static final MapCodec<ToolCrateBlock> CODEC = simpleCodec(ToolCrateBlock::new);

    public ToolCrateBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ToolCrateBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        if (!level.isClientSide && player instanceof ServerPlayer sp
                && level.getBlockEntity(pos) instanceof ToolCrateBlockEntity crate) {
            // The server menu gets the live crate; the buffer carries pos so the client
            // constructor can rebuild the position, with a tool-only handler of its own.
            sp.openMenu(new SimpleMenuProvider((id, inv, p) -> new ToolCrateMenu(id, inv, crate), getName()),
                    buf -> buf.writeBlockPos(pos));
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected boolean hasAnalogOutputSignal(BlockState state) {
        // Always true, so comparators query getAnalogOutputSignal below.
        return true;
    }

    @Override
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) {
        // Gives 0 when no crate entity sits at pos.
        return level.getBlockEntity(pos) instanceof ToolCrateBlockEntity crate ? crate.comparatorSignal() : 0;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // Skipped when only the state changes; each of the getSlots() slots is dropped as a copy,
        // and empty ones add nothing because popResource ignores empty stacks.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof ToolCrateBlockEntity crate) {
            for (int i = 0; i < crate.tools().getSlots(); i++) popResource(level, pos, crate.tools().getStackInSlot(i).copy());
        }
        // Runs after the drop, since it takes the block entity away.
        super.onRemove(state, level, pos, newState, moved);
    }
}
