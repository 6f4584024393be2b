/*
 * The trade stall block. The player who places it owns it. Using it opens the stall screen: in
 * owner mode for the owner, who sets offers and fills the stock, and in customer mode for everyone
 * else, who buys and sells. The stock drops on removal; the offer templates are only markers.
 */
package com.renvivan.economy;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * Gives each trade stall an owner when it is placed, and opens the stall menu in owner or customer
 * mode when it is used on the server. The mode is decided once, at the moment the menu opens, and
 * the same value goes to the server menu and to the client. When the block is really removed, each
 * stock slot drops.
 */
public class TradeStallBlock extends Block implements EntityBlock {

    public static final MapCodec<TradeStallBlock> CODEC = simpleCodec(TradeStallBlock::new);

    public TradeStallBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new TradeStallBlockEntity(pos, state);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        // With no placer entity, no owner is recorded. The display name is stored next to the
        // UUID, as a plain string.
        if (placer != null && level.getBlockEntity(pos) instanceof TradeStallBlockEntity stall) {
            stall.setOwner(placer.getUUID(), placer.getName().getString());
        }
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        if (!level.isClientSide && player instanceof ServerPlayer sp
                && level.getBlockEntity(pos) instanceof TradeStallBlockEntity stall) {
            // The mode is captured once so the server menu and the open data written for the
            // client agree. A later change of owner does not affect a menu that is already open.
            boolean ownerMode = stall.isOwner(sp);
            // The buffer writer runs on the server and sends the stall's data and the mode to the
            // client, which builds its own copy of the menu from them.
            sp.openMenu(new SimpleMenuProvider((id, inv, p) -> new TradeStallMenu(id, inv, stall, ownerMode), getName()),
                    buf -> TradeStallMenu.writeOpenData(buf, stall, ownerMode));
        }
        // The client gets SUCCESS, so the arm swings. The server gets CONSUME, even when no stall
        // block entity was found.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // A state change within this same block keeps the stock. Only a change to another block
        // drops it, and this must happen before super.onRemove discards the block entity.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof TradeStallBlockEntity stall) {
            // Copies are dropped, so the spawned items share no stack object with the handler.
            // Empty slots drop nothing.
            for (int i = 0; i < stall.stock().getSlots(); i++) popResource(level, pos, stall.stock().getStackInSlot(i).copy());
        }
        super.onRemove(state, level, pos, newState, moved);
    }
}
