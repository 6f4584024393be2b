/*
 * The biomass silo block: a full cube whose block entity stores biomass and feeds generators on
 * every server tick. Held biomass is loaded by hand; an empty hand opens the silo screen, or,
 * while sneaking, shows its status. Comparators read how full it is, and its contents drop on
 * removal.
 */
package com.renvivan.oxygen;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.SimpleMenuProvider;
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
 * Server-ticked storage block around a BiomassSiloBlockEntity. A use with a held stack goes to
 * useItemOn, which loads it on the server when Biomass.value marks it as biomass and refuses
 * anything else; an empty hand falls through to useWithoutItem, which opens a BiomassSiloMenu or,
 * while sneaking, sends the status. Comparators and the removal drop both read the entity, the
 * drop taking every slot of its items() handler.
 */
public class BiomassSiloBlock extends Block implements EntityBlock {

    public static final MapCodec<BiomassSiloBlock> CODEC = simpleCodec(BiomassSiloBlock::new);

    public BiomassSiloBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new BiomassSiloBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Client levels get no ticker; serverTick runs once per server tick for each loaded silo.
        return level.isClientSide ? null : (l, p, s, be) -> {
            if (be instanceof BiomassSiloBlockEntity silo) silo.serverTick();
        };
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // An empty hand or a missing entity passes on, so the use continues in useWithoutItem.
        if (stack.isEmpty() || !(level.getBlockEntity(pos) instanceof BiomassSiloBlockEntity silo)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // Items with a biomass value of 0 or less get SKIP_DEFAULT_BLOCK_INTERACTION: the screen
        // stays shut and the item's own use may still run.
        if (Biomass.value(stack) <= 0) return ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION;
        // Only the server moves items; the client only reports success so the arm swings.
        if (!level.isClientSide) silo.insertFrom(player, stack);
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        if (!level.isClientSide && player instanceof ServerPlayer sp
                && level.getBlockEntity(pos) instanceof BiomassSiloBlockEntity silo) {
            // Sneaking shows the status in place of opening the screen.
            if (sp.isShiftKeyDown()) {
                silo.showStatus(sp);
            } else {
                // The server menu works on the silo's own handler; pos in the buffer lets the
                // client constructor rebuild the position that stillValid measures from.
                sp.openMenu(new SimpleMenuProvider((id, inv, p) -> new BiomassSiloMenu(id, inv, silo), getName()),
                        buf -> buf.writeBlockPos(pos));
            }
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected boolean hasAnalogOutputSignal(BlockState state) {
        return true;
    }

    @Override
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) {
        // Gives 0 when no silo entity is present at pos.
        return level.getBlockEntity(pos) instanceof BiomassSiloBlockEntity silo ? silo.comparatorSignal() : 0;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof BiomassSiloBlockEntity silo) {
            // Only when the block itself goes, not on a state change; every silo slot is popped as
            // a copy.
            for (int i = 0; i < silo.items().getSlots(); i++) popResource(level, pos, silo.items().getStackInSlot(i).copy());
        }
        // Must follow the drop, since it takes the block entity away.
        super.onRemove(state, level, pos, newState, moved);
    }
}
