/*
 * The glass conveyor block: a full, air-tight cube facing any of six ways, whose block entity
 * carries items inside it. Placed against a block, it outputs into that block. It ticks on the
 * server (moving items) and on the client (animating them). Using it opens the face screen for the
 * clicked face; sneaking with an empty hand shows its status instead. The carried item drops only
 * when the block is really removed, not when its facing turns.
 */
package com.renvivan.machine;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DirectionalBlock;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

public class GlassConveyorBlock extends DirectionalBlock implements EntityBlock {

    public static final MapCodec<GlassConveyorBlock> CODEC = simpleCodec(GlassConveyorBlock::new);

    public GlassConveyorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends DirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // Points into the block it was placed against.
        return defaultBlockState().setValue(FACING, ctx.getClickedFace().getOpposite());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new GlassConveyorBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return level.isClientSide
                ? (l, p, s, be) -> { if (be instanceof GlassConveyorBlockEntity tube) tube.clientTick(); }
                : (l, p, s, be) -> { if (be instanceof GlassConveyorBlockEntity tube) tube.serverTick(); };
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        if (!level.isClientSide && player instanceof ServerPlayer sp
                && level.getBlockEntity(pos) instanceof GlassConveyorBlockEntity tube) {
            if (sp.isShiftKeyDown()) {
                tube.showStatus(sp);
            } else {
                Direction clicked = hit.getDirection();
                sp.openMenu(new SimpleMenuProvider((id, inv, p) -> new GlassConveyorMenu(id, inv, tube, clicked), getName()),
                        buf -> GlassConveyorMenu.writeOpenData(buf, pos, clicked));
            }
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof GlassConveyorBlockEntity tube) {
            popResource(level, pos, tube.buffer().getStackInSlot(0).copy());
        }
        super.onRemove(state, level, pos, newState, moved);
    }
}
