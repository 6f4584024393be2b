/*
 * The airlock conveyor block: a full, air-tight cube that faces the way the placer looks, with a
 * one-slot buffer block entity ticked on the server that pushes forward. Using it shows its status.
 * The buffered item drops when the block is removed.
 */
package com.renvivan.machine;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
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
 * Builds the airlock conveyor block: a horizontal block that faces the way the placer looks and
 * holds a one-slot buffer block entity. Only the server gets a ticker, and it calls serverTick on
 * the buffer entity. Using the block shows the buffer's status to the player on the server. On a
 * real removal the buffered stack drops before the block entity is discarded.
 */
public class AirlockConveyorBlock extends HorizontalDirectionalBlock implements EntityBlock {

    /**
     * Rebuilds the block from its properties alone, because the block keeps no other constructor
     * state.
     */
    public static final MapCodec<AirlockConveyorBlock> CODEC = simpleCodec(AirlockConveyorBlock::new);

    public AirlockConveyorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // North is only the registered default. getStateForPlacement overrides it with the
        // placer's horizontal direction.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // FACING must be added here, or setValue in the constructor and in placement would throw
        // because the property is unknown.
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // Like the plain conveyor, it carries items the way the placer looks.
        return defaultBlockState().setValue(FACING, ctx.getHorizontalDirection());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new AirlockConveyorBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The client gets no ticker, so nothing runs there. The instanceof check guards against a
        // block entity of any other type at this position.
        return level.isClientSide ? null : (l, p, s, be) -> {
            if (be instanceof AirlockConveyorBlockEntity airlock) airlock.serverTick();
        };
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // The status is only sent on the server, where the buffer's real contents live.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof AirlockConveyorBlockEntity airlock) {
            airlock.showStatus(player);
        }
        // SUCCESS on the client and CONSUME on the server, whether or not the block entity was
        // found.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // A facing change keeps the same block, so the buffer stays in place. Only a change to a
        // different block drops it.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof AirlockConveyorBlockEntity airlock) {
            // Only slot 0 exists. It is copied before dropping, and an empty buffer drops nothing.
            popResource(level, pos, airlock.buffer().getStackInSlot(0).copy());
        }
        // Must come after the drop, because super.onRemove removes the block entity when the block
        // changes.
        super.onRemove(state, level, pos, newState, moved);
    }
}
