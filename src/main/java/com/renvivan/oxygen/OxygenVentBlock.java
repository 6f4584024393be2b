/*
 * The oxygen vent block: a full, air-tight cube whose block entity seals and pressurises the room
 * it faces into, ticked on the server. Using it opens the oxygen report screen for its air
 * system; sneaking with an empty hand shows its status in chat instead. Comparators read the
 * room's pressure.
 */
package com.renvivan.oxygen;

import com.renvivan.network.ModNetwork;
import com.renvivan.network.OxygenReportPayload;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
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
 * Server-ticked block around an OxygenVentBlockEntity. useItemOn is not overridden, so a held item
 * does not change what a use does. The entity's placed() runs once on the server after a
 * placement, a sneaking use sends its status, and a plain use builds an OxygenReport from the vent
 * on the server and sends it in an OxygenReportPayload with the vent's position. Comparators read
 * comparatorSignal.
 */
public class OxygenVentBlock extends Block implements EntityBlock {

    public static final MapCodec<OxygenVentBlock> CODEC = simpleCodec(OxygenVentBlock::new);

    public OxygenVentBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new OxygenVentBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Client levels get no ticker; serverTick runs on the server once per tick.
        return level.isClientSide ? null : (l, p, s, be) -> {
            if (be instanceof OxygenVentBlockEntity vent) vent.serverTick();
        };
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        // setPlacedBy is called when a block item places the block, not for blocks set straight
        // with setBlock, so placed() only runs for placement from an item.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof OxygenVentBlockEntity vent) vent.placed();
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        if (!level.isClientSide && player instanceof ServerPlayer sp
                && level.getBlockEntity(pos) instanceof OxygenVentBlockEntity vent) {
            // Both branches run on the server only; the report is built there from the vent and
            // sent to that one player.
            if (sp.isShiftKeyDown()) vent.showStatus(sp);
            else ModNetwork.send(sp, new OxygenReportPayload(pos, OxygenReport.build(vent), false));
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
        // Gives 0 when no vent entity sits at pos.
        return level.getBlockEntity(pos) instanceof OxygenVentBlockEntity vent ? vent.comparatorSignal() : 0;
    }
}
