/*
 * Shared work for the machines: a fake player standing in for the machine, the speed a tool's
 * tier and Efficiency give (from the toolSpeed and efficiencyBonusPerLevel config), breaking a
 * block into the machine's output, wearing the tool, a particle outline of a work area shown to
 * one player, whether an item lies on a conveyor, and a short speed figure for status lines.
 */
package com.renvivan.machine;

import com.renvivan.LBMConfig;
import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.util.FakePlayer;

public final class MachineHelper {

    private static final GameProfile PROFILE =
            new GameProfile(UUID.nameUUIDFromBytes("renvivan:machine".getBytes()), "[Machine]");

    private MachineHelper() {}

    /** A fake player at the machine's centre holding the given stack. */
    public static FakePlayer fakePlayer(ServerLevel level, BlockPos pos, ItemStack held) {
        FakePlayer fake = new FakePlayer(level, PROFILE);
        fake.setPos(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
        fake.setItemInHand(InteractionHand.MAIN_HAND, held);
        return fake;
    }

    /**
     * The tier's multiplier from the toolSpeed table ('none' for no tiered tool; a tier missing
     * from the table uses its mining speed / 2), raised by the bonus per Efficiency level.
     */
    public static double toolSpeed(ServerLevel level, ItemStack tool) {
        String tier = "none";
        double speed = 0.5;
        if (tool.getItem() instanceof TieredItem tiered) {
            speed = tiered.getTier().getSpeed() / 2.0;
            if (tiered.getTier() instanceof Tiers vanilla) tier = vanilla.name().toLowerCase(Locale.ROOT);
        }
        for (String entry : LBMConfig.TOOL_SPEED.get()) {
            String[] kv = entry.split("=", 2);
            if (kv.length == 2 && kv[0].trim().equalsIgnoreCase(tier)) {
                try {
                    speed = Double.parseDouble(kv[1].trim());
                } catch (NumberFormatException ignored) {
                    // A malformed entry leaves the fallback speed.
                }
            }
        }
        int efficiency = tool.isEmpty() ? 0 : EnchantmentHelper.getItemEnchantmentLevel(level.registryAccess()
                .lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.EFFICIENCY), tool);
        return speed * (1 + efficiency * LBMConfig.EFFICIENCY_BONUS.get());
    }

    /** Breaks the block with the tool, leaving air, and stores the drops in the machine. */
    public static boolean breakBlock(MachineBlockEntity machine, BlockPos pos, ItemStack tool) {
        if (!(machine.getLevel() instanceof ServerLevel level)) return false;
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) return false;
        List<ItemStack> drops = Block.getDrops(state, level, pos, level.getBlockEntity(pos),
                fakePlayer(level, machine.getBlockPos(), tool), tool);
        if (!level.destroyBlock(pos, false)) return false;
        drops.forEach(machine::store);
        return true;
    }

    /** Wears the tool by one use; a tool that breaks leaves the slot empty and is restocked. */
    public static void damageTool(MachineBlockEntity machine, ServerLevel level, ItemStack tool) {
        if (tool.isEmpty() || !tool.isDamageableItem()) return;
        tool.hurtAndBreak(1, level, (ServerPlayer) null, item -> { });
        machine.toolChanged();
    }

    /** Dust along the twelve edges of the box spanning both corner blocks, for that player only. */
    public static void outline(ServerLevel level, ServerPlayer player, DustParticleOptions dust, BlockPos a, BlockPos b) {
        double[] lo = {Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY()), Math.min(a.getZ(), b.getZ())};
        double[] hi = {Math.max(a.getX(), b.getX()) + 1, Math.max(a.getY(), b.getY()) + 1, Math.max(a.getZ(), b.getZ()) + 1};
        for (int axis = 0; axis < 3; axis++) {
            int u = (axis + 1) % 3, v = (axis + 2) % 3;
            for (int corner = 0; corner < 4; corner++) {
                double[] p = new double[3];
                p[u] = (corner & 1) == 0 ? lo[u] : hi[u];
                p[v] = (corner & 2) == 0 ? lo[v] : hi[v];
                for (p[axis] = lo[axis]; p[axis] <= hi[axis]; p[axis] += 1) {
                    level.sendParticles(player, dust, true, p[0], p[1], p[2], 1, 0, 0, 0, 0);
                }
            }
        }
    }

    /** True for an item lying in a conveyor's cell, which the belt is carrying along. */
    public static boolean onConveyor(ItemEntity item) {
        return item.level().getBlockState(item.blockPosition()).getBlock() instanceof ConveyorBlock;
    }

    /** A speed multiplier with at most two decimals and no trailing zeros: 2, 2.5, 1.25. */
    public static String formatSpeed(double speed) {
        String s = String.format(Locale.ROOT, "%.2f", speed);
        return s.replaceAll("\\.?0+$", "");
    }
}
