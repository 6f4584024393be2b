/*
 * The market depot block. The player who places it owns it, and whatever conveyors, machines or
 * hoppers insert into it is sold for that owner. A player can also sell the stack in hand by using
 * it on the depot; that money goes to the seller and is announced at once.
 */
package com.renvivan.machine;

import com.renvivan.economy.Announcer;
import com.renvivan.economy.Economy;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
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

public class MarketDepotBlock extends Block implements EntityBlock {

    public static final MapCodec<MarketDepotBlock> CODEC = simpleCodec(MarketDepotBlock::new);

    public MarketDepotBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new MarketDepotBlockEntity(pos, state);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        if (placer != null && level.getBlockEntity(pos) instanceof MarketDepotBlockEntity depot) {
            depot.setOwner(placer.getUUID());
        }
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        if (!Economy.canSell(stack)) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        if (player instanceof ServerPlayer sp) {
            ItemStack sold = stack.copy();
            long mills = Economy.sell(sp.server, sp.getUUID(), sold);
            Announcer.handSale(sp, sold, mills);
            stack.setCount(0);
        }
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }
}
