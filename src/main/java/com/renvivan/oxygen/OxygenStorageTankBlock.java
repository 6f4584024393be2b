/*
 * The oxygen storage tank block: a full, air-tight cube whose block entity stores oxygen and is
 * ticked on the server. A held tank item is filled from it; otherwise using it shows its status.
 * Comparators read its fill level.
 */
package com.renvivan.oxygen;

import com.renvivan.item.OxygenTankItem;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * Server-ticked block around an OxygenStorageTankBlockEntity, with no menu and no item handler. A
 * held OxygenTankItem goes to fillTank on the server, other held items are refused, and an empty
 * hand gets showStatus; comparators read comparatorSignal. onRemove is not overridden, so removal
 * drops nothing beyond the block's own default behaviour.
 */
public class OxygenStorageTankBlock extends Block implements EntityBlock {

    public static final MapCodec<OxygenStorageTankBlock> CODEC = simpleCodec(OxygenStorageTankBlock::new);

    public OxygenStorageTankBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new OxygenStorageTankBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Only server levels get a ticker; it calls serverTick once per tick.
        return level.isClientSide ? null : (l, p, s, be) -> {
            if (be instanceof OxygenStorageTankBlockEntity tank) tank.serverTick();
        };
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // An empty hand or a missing entity passes on to useWithoutItem, which shows the status.
        if (stack.isEmpty() || !(level.getBlockEntity(pos) instanceof OxygenStorageTankBlockEntity tank)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // A non-tank item is refused and also skips the status message, so only an empty hand
        // shows it.
        if (!(stack.getItem() instanceof OxygenTankItem)) return ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION;
        // fillTank runs on the server only; the client returns SUCCESS so the arm swings without
        // changing anything.
        if (!level.isClientSide) tank.fillTank(player, stack);
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof OxygenStorageTankBlockEntity tank) {
            // showStatus takes a plain Player, so no server-player cast is needed.
            tank.showStatus(player);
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
        // Gives 0 when no tank entity sits at pos.
        return level.getBlockEntity(pos) instanceof OxygenStorageTankBlockEntity tank ? tank.comparatorSignal() : 0;
    }
}
