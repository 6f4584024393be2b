/*
 * The sorter block: faces the way the placer looks, with a block entity ticked on the server that
 * routes its buffer. When it is placed or a neighbour changes, faces that something now pushes
 * into switch to input at once. Using it opens the sorter screen; the buffered item drops on
 * removal (the filter slots are only markers).
 */
package com.renvivan.machine;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * Ties a horizontally facing block to a SorterBlockEntity. The state holds only FACING, and the
 * entity is reached along three paths: the server ticker each tick, autoInputs after placement and
 * after every neighbour update, and a menu opened with the block position written as extra data
 * for the client's copy. On removal a copy of buffer slot 0 is popped before the superclass takes
 * the block entity away, so the routed item is not lost.
 */
public class SorterBlock extends HorizontalDirectionalBlock implements EntityBlock {

    public static final MapCodec<SorterBlock> CODEC = simpleCodec(SorterBlock::new);

    public SorterBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // North is only the fallback; getStateForPlacement replaces it for blocks placed from an
        // item.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // FACING must be registered here, or the setValue calls in the constructor and in
        // placement would throw for a property the state does not have.
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // The placer's horizontal look direction is stored as it is, so a player looking east gets
        // FACING=EAST.
        return defaultBlockState().setValue(FACING, ctx.getHorizontalDirection());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SorterBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Client levels get no ticker, so routing runs only on the server; the instanceof check
        // skips any other block entity found at the position.
        return level.isClientSide ? null : (l, p, s, be) -> {
            if (be instanceof SorterBlockEntity sorter) sorter.serverTick();
        };
    }

    /**
     * neighborChanged reaches this block only when some neighbour changes later, so without this
     * call the faces next to pushers that were already there would stay as they were until one of
     * them changed.
     */
    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        // A conveyor already pushing into the place counts as an input too, not only one placed later.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof SorterBlockEntity sorter) {
            sorter.autoInputs();
        }
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighbor,
                                   BlockPos neighborPos, boolean moved) {
        // Re-checked on each neighbour update, on the server only, before the superclass keeps its
        // default neighbour handling.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof SorterBlockEntity sorter) {
            sorter.autoInputs();
        }
        super.neighborChanged(state, level, pos, neighbor, neighborPos, moved);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // Only the server opens the menu; the block position goes into the buffer as the extra
        // data the client-side menu is built from.
        if (!level.isClientSide && player instanceof ServerPlayer sp
                && level.getBlockEntity(pos) instanceof SorterBlockEntity sorter) {
            sp.openMenu(new SimpleMenuProvider((id, inv, p) -> new SorterMenu(id, inv, sorter), getName()),
                    buf -> buf.writeBlockPos(pos));
        }
        // sidedSuccess gives SUCCESS on the client, which swings the arm, and CONSUME on the
        // server.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // state.is(newState.getBlock()) holds when only the state changes, such as a new FACING,
        // so the buffer drops only when the block is really replaced; the copy keeps the dropped
        // entity from sharing the stack still held by the handler.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof SorterBlockEntity sorter) {
            popResource(level, pos, sorter.buffer().getStackInSlot(0).copy());
        }
        // super.onRemove takes the block entity away, so the drop has to run first.
        super.onRemove(state, level, pos, newState, moved);
    }
}
