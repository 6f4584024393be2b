/*
 * A horizontally facing block that, when used with an empty hand on the server, records its
 * dimension and position under the player's UUID and sends the player a shop-data payload. The
 * record lives in a static map shared by every terminal, one entry per player, overwritten by each
 * later use. isUsingTerminal reads that entry back and accepts it only while the player is in the
 * same dimension, a shop terminal still stands at the spot and the player is within eight blocks
 * of its centre.
 */
package com.renvivan.machine;

import com.renvivan.network.ModNetwork;
import com.renvivan.network.ShopDataPayload;
import com.mojang.serialization.MapCodec;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Right-clicking it sends the player the shop data and remembers which
 * terminal they used.
 */
public class ShopTerminalBlock extends HorizontalDirectionalBlock {

    public static final MapCodec<ShopTerminalBlock> CODEC = simpleCodec(ShopTerminalBlock::new);
    /** The terminal each player last opened, with its dimension. */
    private static final Map<UUID, GlobalPos> USING = new ConcurrentHashMap<>();

    public ShopTerminalBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // Faces the placing player by taking the opposite of the direction they look.
        return defaultBlockState().setValue(FACING, ctx.getHorizontalDirection().getOpposite());
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // Recording and sending happen on the server only; the client side just returns success.
        if (!level.isClientSide && player instanceof ServerPlayer sp) {
            USING.put(sp.getUUID(), GlobalPos.of(level.dimension(), pos));
            ModNetwork.send(sp, ShopDataPayload.build(sp, false));
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /**
     * True if the terminal {@code player} last opened is in their dimension,
     * still a shop terminal, and within eight blocks.
     */
    public static boolean isUsingTerminal(ServerPlayer player) {
        GlobalPos pos = USING.get(player.getUUID());
        if (pos == null || pos.dimension() != player.level().dimension()) {
            return false;
        }
        // Any shop terminal at the stored spot passes, even a replacement placed after the
        // original was broken.
        if (!(player.level().getBlockState(pos.pos()).getBlock() instanceof ShopTerminalBlock)) {
            return false;
        }
        // Squared distance from the block centre against 64, avoiding a square root: exactly 8
        // blocks still counts.
        return player.distanceToSqr(pos.pos().getCenter()) <= 8.0 * 8.0;
    }
}
