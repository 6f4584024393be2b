/*
 * Handles a right-click with the picker: it checks the pick rules, refuses blocks owned by another
 * player, then posts a real break event so protection code can veto, marking the post with a
 * static flag. If the pick is allowed, it either harvests and replants a mature crop when the
 * config enables it, or removes the block without drops and hands the player the computed items,
 * clearing the block's placement mark. The client only runs the rule check and reports success;
 * everything else runs on the server.
 */
package com.renvivan.item;

import com.renvivan.LBMConfig;
import com.renvivan.rules.PlacedBlocks;
import com.renvivan.rules.RuleEvents;
import com.renvivan.rules.Rules;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CocoaBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.NetherWartBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.SweetBerryBushBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * Right-click a block with the picker → the block leaves the world and its item
 * goes into your inventory. Only blocks the rules allow can be picked; with
 * harvest mode on, mature crops are harvested and replanted instead.
 */
public class PickerItem extends Item {
    /** Set while the picker posts its own {@link BlockEvent.BreakEvent}. */
    private static boolean picking;

    public PickerItem(Properties props) {
        super(props);
    }

    /** True while we post the validation event for our own pick. */
    public static boolean isPicking() {
        // Lets break-event listeners tell this pick from an ordinary block break; it is true only
        // while the event below is being posted.
        return picking;
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        Level level = ctx.getLevel();
        BlockPos pos = ctx.getClickedPos();
        Player player = ctx.getPlayer();
        // A pick needs a player for the rules, the ownership check and the inventory, so a use
        // without one is passed on.
        if (player == null) return InteractionResult.PASS;

        BlockState state = level.getBlockState(pos);
        if (!Rules.canPick(player, level, pos, state)) {
            // Both sides return FAIL, but only the server sends the action-bar message, so it
            // appears once.
            if (!level.isClientSide) {
                player.displayClientMessage(Component.translatable(
                        "message.renvivan.picker.not_placed")
                        .withStyle(ChatFormatting.RED), true);
            }
            return InteractionResult.FAIL;
        }
        // The client stops here after the rule check; ownership, the break event and all world
        // changes happen only on the server.
        if (level.isClientSide) return InteractionResult.SUCCESS;

        ServerLevel serverLevel = (ServerLevel) level;
        // Owned by someone else → no pick, with a message naming the owner.
        if (Rules.ownedByOther(player, level, pos)) {
            player.displayClientMessage(Component.translatable(
                    "message.renvivan.picker.not_yours",
                    RuleEvents.ownerName(level, Rules.owner(level, pos)))
                    .withStyle(ChatFormatting.RED), true);
            return InteractionResult.FAIL;
        }
        // Remember who placed it before anything changes; a harvest re-marks
        // the replanted block for them.
        UUID placer = PlacedBlocks.owner(level, pos);
        // Post a real break event so protection can cancel the pick.
        picking = true;
        boolean canceled;
        try {
            canceled = NeoForge.EVENT_BUS.post(
                    new BlockEvent.BreakEvent(level, pos, state, player)).isCanceled();
        } finally {
            // Reset in finally so a listener that throws cannot leave the flag set for later
            // breaks.
            picking = false;
        }
        if (canceled) return InteractionResult.FAIL;

        // When harvest returns false (plant not mature, block not harvestable, or no seed
        // dropped), the code falls through and picks the whole block.
        if (LBMConfig.PICKER_HARVESTS_CROPS.get() && harvest(serverLevel, pos, state, player)) {
            // The replanted block is marked with the placer captured before anything changed, so
            // it stays attributed to the same player.
            PlacedBlocks.mark(level, pos, state.getBlock(), placer);
            return InteractionResult.CONSUME;
        }

        // Block entities and always-pickable blocks give their loot as if mined
        // with a netherite pickaxe; other blocks give back their own item, two
        // for a double slab.
        BlockEntity be = level.getBlockEntity(pos);
        List<ItemStack> drops;
        if (be != null || Rules.isAlwaysPickable(state)) {
            drops = Block.getDrops(state, serverLevel, pos, be, player,
                    new ItemStack(Items.NETHERITE_PICKAXE));
        } else {
            // Clone item first; fall back to the block's own item.
            ItemStack stack = state.getBlock().getCloneItemStack(level, pos, state).copyWithCount(1);
            // copyWithCount(1) gives one item even if the clone stack carried more; when both
            // sources give nothing, drops stays empty but the block is still removed.
            if (stack.isEmpty()) stack = new ItemStack(state.getBlock().asItem());
            if (state.hasProperty(SlabBlock.TYPE) && state.getValue(SlabBlock.TYPE) == SlabType.DOUBLE) {
                // A double slab is one block made of two slabs, so it gives back two.
                stack.setCount(2);
            }
            drops = stack.isEmpty() ? List.of() : List.of(stack);
        }

        // The block is destroyed without its own drops; the computed drops go
        // to the player instead.
        level.destroyBlock(pos, false, player);
        // The block has left the world, so its placement mark goes too.
        PlacedBlocks.unmark(level, pos);
        for (ItemStack drop : drops) {
            // Whatever does not fit in the inventory is dropped at the player instead of being
            // lost.
            if (!player.getInventory().add(drop)) player.drop(drop, false);
        }
        level.playSound(null, pos, SoundEvents.ITEM_PICKUP, SoundSource.PLAYERS, 0.4f, 1.2f);
        return InteractionResult.CONSUME;
    }

    /**
     * Harvests a mature crop, nether wart, cocoa pod or sweet berry bush and
     * replants it in place. Returns true when the picker harvested instead of
     * picking.
     */
    private static boolean harvest(ServerLevel level, BlockPos pos, BlockState state, Player player) {
        // Each branch first checks maturity and returns false for young plants, leaving useOn to
        // pick them; crops, wart and cocoa compute a state reset to age 0, while the berry bush is
        // handled entirely in its own branch.
        Block block = state.getBlock();
        BlockState replanted;
        if (block instanceof CropBlock crop) {
            if (!crop.isMaxAge(state)) return false;
            replanted = crop.getStateForAge(0);
        } else if (block instanceof NetherWartBlock) {
            if (state.getValue(NetherWartBlock.AGE) < 3) return false;
            replanted = state.setValue(NetherWartBlock.AGE, 0);
        } else if (block instanceof CocoaBlock) {
            if (state.getValue(CocoaBlock.AGE) < 2) return false;
            replanted = state.setValue(CocoaBlock.AGE, 0);
        } else if (block instanceof SweetBerryBushBlock) {
            int age = state.getValue(SweetBerryBushBlock.AGE);
            if (age < 2) return false;
            // Vanilla's berry yield: 1-2, 2-3 when fully grown.
            int berries = 1 + level.random.nextInt(2) + (age == 3 ? 1 : 0);
            give(player, new ItemStack(Items.SWEET_BERRIES, berries));
            // The bush goes back to age 1 instead of being removed; flag 2 sends the change to
            // clients without updating neighbours.
            level.setBlock(pos, state.setValue(SweetBerryBushBlock.AGE, 1), Block.UPDATE_CLIENTS);
            level.playSound(null, pos, SoundEvents.SWEET_BERRY_BUSH_PICK_BERRIES,
                    SoundSource.BLOCKS, 1f, 0.8f + level.random.nextFloat() * 0.4f);
            return true;
        } else {
            return false;
        }

        // One seed from the drops pays for the replant; without one, nothing is harvested.
        List<ItemStack> drops = new ArrayList<>(Block.getDrops(state, level, pos, null, player,
                player.getMainHandItem()));
        // Loot above was rolled with the held item as the tool. The block's clone item is what
        // counts as the seed; an empty clone item matches nothing, so the harvest is refused.
        ItemStack seed = block.getCloneItemStack(level, pos, state);
        boolean tookSeed = false;
        // Only the first matching stack loses one item, e.g. drops of 1 wheat and 2 seeds become 1
        // wheat and 1 seed; a stack shrunk to zero is skipped when giving.
        for (ItemStack d : drops) {
            if (!seed.isEmpty() && ItemStack.isSameItem(d, seed)) {
                d.shrink(1);
                tookSeed = true;
                break;
            }
        }
        // Refusing here, before setBlock, leaves the mature plant untouched for the normal pick.
        if (!tookSeed) return false;
        // Flag 3 updates neighbours and also sends the change to clients.
        level.setBlock(pos, replanted, Block.UPDATE_ALL);
        for (ItemStack d : drops) {
            if (!d.isEmpty()) give(player, d);
        }
        level.playSound(null, pos, state.getSoundType(level, pos, player).getBreakSound(),
                SoundSource.BLOCKS, 0.8f, 1f);
        return true;
    }

    /**
     * Same inventory-or-drop rule as the loop in useOn.
     */
    private static void give(Player player, ItemStack stack) {
        if (!player.getInventory().add(stack)) player.drop(stack, false);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx,
            List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("item.renvivan.picker.tooltip")
                .withStyle(ChatFormatting.GRAY));
    }
}
