// Stand-in for net.minecraft.server.level.ServerPlayerGameMode (Minecraft): a player's game mode and its breaking and using of blocks and items.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import org.jetbrains.annotations.Nullable;

public class ServerPlayerGameMode {
    protected final ServerPlayer player;
    private GameType gameModeForPlayer = GameType.SURVIVAL;
    /** The block being dug and how far (1 breaks it); null when not digging. */
    @Nullable private BlockPos digging;
    private float digProgress;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    public GameType getGameModeForPlayer() { return gameModeForPlayer; }
    public boolean isCreative() { return gameModeForPlayer == GameType.CREATIVE; }

    public boolean changeGameModeForPlayer(GameType type) {
        if (type == gameModeForPlayer) return false;
        gameModeForPlayer = type;
        return true;
    }

    /** The player starts hitting a block: LeftClickBlock START, then digging goes on each tick; creative breaks it at once. */
    public void startDestroyBlock(BlockPos pos, Direction face) {
        digging = null;
        if (player.serverLevel().getBlockState(pos).isAir()) return;
        if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(player, pos, face, PlayerInteractEvent.LeftClickBlock.Action.START)).isCanceled()) return;
        if (isCreative()) {
            destroyBlock(pos);
            return;
        }
        digging = pos.immutable();
        digProgress = 0;
        tick();
    }

    /** One tick of digging at the player's dig speed; the block breaks through destroyBlock once the progress reaches 1. */
    public void tick() {
        if (digging == null) return;
        BlockState state = player.serverLevel().getBlockState(digging);
        if (state.isAir()) digging = null;
        else if ((digProgress += progressPerTick(digging, state)) >= 1) {
            BlockPos pos = digging;
            digging = null;
            destroyBlock(pos);
        }
    }

    /** The held tool's speed on the block, through BreakSpeed (cancelled is none), over the hardness and 30 if the tool can harvest it, else 100; negative hardness never breaks. */
    private float progressPerTick(BlockPos pos, BlockState state) {
        float hardness = state.getDestroySpeed(player.serverLevel(), pos);
        ItemStack tool = player.getMainHandItem();
        PlayerEvent.BreakSpeed event = NeoForge.EVENT_BUS.post(new PlayerEvent.BreakSpeed(player, state, tool.getDestroySpeed(state), pos));
        float speed = event.isCanceled() ? 0 : event.getNewSpeed();
        if (hardness < 0 || speed <= 0) return 0;
        boolean canHarvest = !state.requiresCorrectToolForDrops() || tool.isCorrectToolForDrops(state);
        return speed / hardness / (canHarvest ? 30 : 100);
    }

    /** Breaks the block as the player: BreakEvent, then removal, then drops if the held tool may harvest it. */
    public boolean destroyBlock(BlockPos pos) {
        ServerLevel level = player.serverLevel();
        BlockState state = level.getBlockState(pos);
        if (state.isAir() || gameModeForPlayer == GameType.SPECTATOR) return false;
        if (NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player)).isCanceled()) return false;
        BlockEntity be = level.getBlockEntity(pos);
        Block block = state.getBlock();
        BlockState removed = block.playerWillDestroy(level, pos, state, player);
        if (isCreative()) {
            level.removeBlock(pos, false);
            return true;
        }
        ItemStack tool = player.getMainHandItem();
        ItemStack used = tool.copy();
        boolean canHarvest = !removed.requiresCorrectToolForDrops() || tool.isCorrectToolForDrops(removed);
        tool.mineBlock(level, removed, pos, player);
        if (level.removeBlock(pos, false) && canHarvest) block.playerDestroy(level, player, pos, removed, be, used);
        return true;
    }

    /** Right-click on a block, in the game's order: RightClickBlock, the block's use with the item, its use without, then the item's. */
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        BlockPos pos = hit.getBlockPos();
        BlockState state = level.getBlockState(pos);
        PlayerInteractEvent.RightClickBlock event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, hand, pos, hit));
        if (event.isCanceled()) return event.getCancellationResult();
        if (gameModeForPlayer == GameType.SPECTATOR) return InteractionResult.PASS;
        boolean holding = !player.getMainHandItem().isEmpty() || !player.getOffhandItem().isEmpty();
        boolean suppress = player.isShiftKeyDown() && holding;
        if (event.getUseBlock().isTrue() || event.getUseBlock().isDefault() && !suppress) {
            ItemInteractionResult r = state.useItemOn(player.getItemInHand(hand), level, player, hand, hit);
            if (r.consumesAction()) return r.result();
            if (r == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && hand == InteractionHand.MAIN_HAND) {
                InteractionResult r2 = state.useWithoutItem(level, player, hit);
                if (r2.consumesAction()) return r2;
            }
        }
        if (stack.isEmpty() || event.getUseItem().isFalse()) return InteractionResult.PASS;
        UseOnContext context = new UseOnContext(player, hand, hit);
        if (!isCreative()) return stack.useOn(context);
        int count = stack.getCount();
        InteractionResult r = stack.useOn(context);
        stack.setCount(count);
        return r;
    }

    /** Right-click with nothing targeted: the item's own use, whose result replaces the held stack. */
    public InteractionResult useItem(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        if (gameModeForPlayer == GameType.SPECTATOR) return InteractionResult.PASS;
        int count = stack.getCount();
        InteractionResultHolder<ItemStack> r = stack.use(level, player, hand);
        ItemStack out = r.getObject();
        if (isCreative() && out == stack) out.setCount(count);
        if (out != stack || out.isEmpty()) player.setItemInHand(hand, out.isEmpty() ? ItemStack.EMPTY : out);
        return r.getResult();
    }
}
