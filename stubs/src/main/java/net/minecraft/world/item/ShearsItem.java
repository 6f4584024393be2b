// Stand-in for net.minecraft.world.item.ShearsItem (Minecraft/NeoForge): cuts webs and leaves, shears IShearable mobs.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.IShearable;

public class ShearsItem extends Item {
    public ShearsItem(Item.Properties properties) { super(properties); }

    @Override public boolean isCorrectToolForDrops(ItemStack stack, BlockState state) { return state.is(Blocks.COBWEB); }

    @Override
    public boolean mineBlock(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity miner) {
        if (!level.isClientSide && (state.getDestroySpeed(level, pos) != 0.0F || state.is(BlockTags.LEAVES) || state.is(Blocks.COBWEB))) {
            stack.hurtAndBreak(1, miner, EquipmentSlot.MAINHAND);
        }
        return true;
    }

    @Override
    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        if (!(target instanceof IShearable shearable)) return InteractionResult.PASS;
        BlockPos pos = target.blockPosition();
        if (!shearable.isShearable(player, stack, target.level(), pos)) return InteractionResult.PASS;
        if (!target.level().isClientSide) {
            for (ItemStack drop : shearable.onSheared(player, stack, target.level(), pos)) target.spawnAtLocation(drop);
            stack.hurtAndBreak(1, player, hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
        }
        return InteractionResult.sidedSuccess(target.level().isClientSide);
    }
}
