/*
 * Decides which players play under interaction restrictions and, for those players, which blocks
 * they may pick up and whose ownership stops them. Both canPick and ownedByOther call isRestricted
 * first, so exempt players skip every block check. The owner lookup tries the recorded placer
 * first and then the owner stored in the block entity. Config values are read again on every call,
 * so changes apply at once.
 */
package com.renvivan.rules;

import com.renvivan.LBMConfig;
import com.renvivan.economy.TradeStallBlockEntity;
import com.renvivan.machine.MachineBlockEntity;
import com.renvivan.machine.MarketDepotBlockEntity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.util.FakePlayer;

import org.jetbrains.annotations.Nullable;

/** Central rule checks shared by all interaction events. */
public final class Rules {

    private Rules() {}

    /**
     * Real players play under all restrictions; fake players are exempt, and so are
     * creative and spectator players when the creative bypass is enabled.
     */
    public static boolean isRestricted(Player player) {
        // A null player counts as unrestricted, so callers that have no player skip every check
        // below.
        if (player == null || player instanceof FakePlayer) {
            return false;
        }
        // The bypass applies only while the config flag is on, and survival and adventure players
        // always stay restricted.
        if (LBMConfig.CREATIVE_BYPASS.get() && (player.isCreative() || player.isSpectator())) {
            return false;
        }
        return true;
    }

    public static boolean isRealPlayer(Object entity) {
        // Unlike isRestricted, this ignores the creative bypass, so creative and spectator players
        // still count as real players.
        return entity instanceof Player p && !(p instanceof FakePlayer);
    }

    /** Whether this block is pickable by anyone, via the tag or a "modid:*" / "modid:block" config entry. */
    public static boolean isAlwaysPickable(BlockState state) {
        if (state.is(ModTags.ALWAYS_PICKABLE)) {
            return true;
        }
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        // An entry ending in ":*" matches on namespace alone: "examplemod:*" drops its last two
        // characters and matches any id in namespace "examplemod". Any other entry must equal the
        // full id string exactly, with no trimming or case folding.
        for (String entry : LBMConfig.ALWAYS_PICKABLE.get()) {
            if (entry.endsWith(":*")) {
                if (id.getNamespace().equals(entry.substring(0, entry.length() - 2))) {
                    return true;
                }
            } else if (id.toString().equals(entry)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the player may break or pick up this block. Air and unbreakable
     * blocks never are. For restricted players only player-placed and
     * always-pickable blocks are allowed.
     */
    public static boolean canPick(Player player, Level level, BlockPos pos, BlockState state) {
        // A negative destroy speed marks an unbreakable block. It is checked before restriction,
        // so even exempt players can never pick these.
        if (state.isAir() || state.getDestroySpeed(level, pos) < 0) {
            return false;
        }
        if (!isRestricted(player)) {
            return true;
        }
        // The tag and config match is tried before the placement lookup.
        return isAlwaysPickable(state) || PlacedBlocks.isPlayerPlaced(level, pos);
    }

    /** Owner of the block: its recorded placer, else the owner of a machine, market depot or trade stall. */
    @Nullable
    public static UUID owner(Level level, BlockPos pos) {
        // A recorded placer takes precedence over any owner stored in a block entity at the same
        // position.
        UUID placer = PlacedBlocks.owner(level, pos);
        if (placer != null) {
            return placer;
        }
        BlockEntity be = level.getBlockEntity(pos);
        if (be instanceof MachineBlockEntity m) {
            return m.getOwner();
        }
        if (be instanceof MarketDepotBlockEntity d) {
            return d.owner();
        }
        if (be instanceof TradeStallBlockEntity t) {
            return t.owner();
        }
        // With no owner found, ownedByOther treats the block as open to everyone.
        return null;
    }

    /** Whether ownership checks should block this player for this block. */
    public static boolean ownedByOther(Player player, Level level, BlockPos pos) {
        // While the feature is off, or for exempt players, ownership never blocks anything.
        if (!LBMConfig.PICK_ONLY_OWN_BLOCKS.get() || !isRestricted(player)) {
            return false;
        }
        UUID owner = owner(level, pos);
        // Only a known owner with a different UUID blocks the player, so unowned blocks stay
        // pickable.
        return owner != null && !owner.equals(player.getUUID());
    }
}
