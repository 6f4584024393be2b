/*
 * The oxygen generator block: a full cube whose block entity turns biomass and energy into oxygen
 * on every server tick. By hand it takes a speed upgrade, loads biomass or fills a held tank;
 * with an empty hand it shows its status, or, while sneaking, gives its upgrades back. Comparators
 * read its fill level, and its biomass and upgrades drop on removal.
 */
package com.renvivan.oxygen;

import com.renvivan.item.OxygenTankItem;
import com.renvivan.item.UpgradeItem;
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
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

/**
 * Server-ticked block that hands each use to one OxygenGeneratorBlockEntity call. useItemOn sorts
 * a held stack into speed upgrade, oxygen tank or biomass, in that order, and refuses anything
 * else; an empty hand reaches useWithoutItem, where sneaking removes upgrades and otherwise the
 * status is shown. The entity's biomass() and upgrades() handlers are the two inventories dropped
 * on removal; comparators read comparatorSignal.
 */
public class OxygenGeneratorBlock extends Block implements EntityBlock {

    public static final MapCodec<OxygenGeneratorBlock> CODEC = simpleCodec(OxygenGeneratorBlock::new);

    public OxygenGeneratorBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new OxygenGeneratorBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Client levels get no ticker, so the generator only runs on the server.
        return level.isClientSide ? null : (l, p, s, be) -> {
            if (be instanceof OxygenGeneratorBlockEntity generator) generator.serverTick();
        };
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // An empty hand or a missing entity falls through to useWithoutItem.
        if (stack.isEmpty() || !(level.getBlockEntity(pos) instanceof OxygenGeneratorBlockEntity generator)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // The checks are ordered: a stack that matches more than one case goes to the first branch
        // below, so upgrade wins over tank and tank over biomass.
        boolean upgrade = UpgradeItem.is(stack, UpgradeItem.Kind.SPEED);
        boolean tank = stack.getItem() instanceof OxygenTankItem;
        // Any other held item skips the empty-hand handling, so holding an unrelated item neither
        // removes upgrades nor prints the status.
        if (!upgrade && !tank && Biomass.value(stack) <= 0) return ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION;
        // Only the server changes the entity's inventories; the player and the held stack are
        // passed on to the chosen entity call.
        if (!level.isClientSide) {
            if (upgrade) generator.installUpgrade(player, stack);
            else if (tank) generator.fillTank(player, stack);
            else generator.loadBiomass(player, stack);
        }
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof OxygenGeneratorBlockEntity generator) {
            // No ServerPlayer cast is needed here: removeUpgrades and showStatus take a plain
            // Player.
            if (player.isShiftKeyDown()) generator.removeUpgrades(player);
            else generator.showStatus(player);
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
        // Gives 0 when no generator entity sits at pos.
        return level.getBlockEntity(pos) instanceof OxygenGeneratorBlockEntity generator ? generator.comparatorSignal() : 0;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof OxygenGeneratorBlockEntity generator) {
            // Only when the block is replaced by another, each slot of both handlers is popped as
            // a copy, biomass first, then upgrades.
            for (ItemStackHandler h : new ItemStackHandler[]{generator.biomass(), generator.upgrades()}) {
                for (int i = 0; i < h.getSlots(); i++) popResource(level, pos, h.getStackInSlot(i).copy());
            }
        }
        // Runs after the drops, since it takes the block entity away.
        super.onRemove(state, level, pos, newState, moved);
    }
}
