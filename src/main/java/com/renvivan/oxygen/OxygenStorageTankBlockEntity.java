/*
 * Implements a storage tank block entity that holds an integer amount of oxygen through the
 * OxygenStore contract. draw and fill clamp to what is available or what fits, and they mark the
 * tank changed so it is saved and comparators are told. Every 20 server ticks the tank pushes half
 * of any difference to lower neighbouring tanks. Players can fill a held tank item from it or read
 * its status, and the amount is saved under the "oxygen" NBT key.
 */
package com.renvivan.oxygen;

import com.renvivan.LBMConfig;
import com.renvivan.item.OxygenTankItem;
import com.renvivan.registry.ModBlockEntities;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** A big oxygen container that evens out its contents with neighbouring tanks. */
public class OxygenStorageTankBlockEntity extends BlockEntity implements OxygenStore {
    /**
     * Current amount, kept by draw and fill between 0 and capacity().
     */
    private int oxygen;

    private int timer;

    public OxygenStorageTankBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.OXYGEN_STORAGE_TANK.get(), pos, state);
    }

    @Override
    public int oxygen() {
        return oxygen;
    }

    @Override
    public int capacity() {
        return LBMConfig.get(LBMConfig.STORAGE_TANK_CAPACITY, 50_000);
    }

    @Override
    public int draw(int amount) {
        // Clamped to both the request and the stock, so a negative request takes nothing. For
        // example, asking for 300 from 120 takes 120.
        int taken = Math.max(0, Math.min(amount, oxygen));
        if (taken > 0) {
            oxygen -= taken;
            changed();
        }
        return taken;
    }

    @Override
    public int fill(int amount) {
        // Accepts only the free space, so a full tank or a negative amount accepts 0.
        int accepted = Math.max(0, Math.min(amount, capacity() - oxygen));
        if (accepted > 0) {
            oxygen += accepted;
            changed();
        }
        return accepted;
    }

    /**
     * Marks the entity for saving and notifies neighbours so that comparators re-read
     * comparatorSignal.
     */
    private void changed() {
        setChanged();
        if (level != null) {
            level.updateNeighbourForOutputSignal(worldPosition, getBlockState().getBlock());
        }
    }

    public void serverTick() {
        if (level == null) {
            return;
        }
        //Balance with neighbouring tanks every 20 ticks
        if (++timer < 20) {
            return;
        }
        timer = 0;
        for (Direction d : Direction.values()) {
            // Only neighbours lower by at least 2 are balanced, so the half moved is at least 1.
            // Later directions compare against the already reduced amount.
            if (level.getBlockEntity(worldPosition.relative(d)) instanceof OxygenStorageTankBlockEntity other && other.oxygen < oxygen - 1) {
                // For example, 100 against 40 moves 30, leaving both at 70.
                int move = (oxygen - other.oxygen) / 2;
                other.fill(draw(move));
            }
        }
    }

    /** Fills the held oxygen tank from the stored supply. */
    public void fillTank(Player player, ItemStack tank) {
        // Requests the item's free space, with a negative value clamped to 0, and reports whatever
        // the item accepted.
        int want = OxygenTankItem.capacityOf(tank) - OxygenTankItem.contents(tank).amount();
        int got = OxygenTankItem.fill(tank, draw(Math.max(0, want)));
        if (got > 0 && level != null) {
            level.playSound(null, worldPosition, SoundEvents.BUCKET_FILL,
                    SoundSource.BLOCKS, 0.6F, 1.6F);
        }
        player.displayClientMessage(Component.translatable(
                got > 0 ? "message.renvivan.tank_filled" : "message.renvivan.generator_empty",
                OxygenTankItem.formatTime(OxygenTankItem.contents(tank).amount()))
                .withStyle(got > 0 ? ChatFormatting.AQUA : ChatFormatting.RED), true);
    }

    public void showStatus(Player player) {
        player.sendSystemMessage(Component.translatable("block.renvivan.oxygen_storage_tank")
                .withStyle(ChatFormatting.AQUA));
        player.sendSystemMessage(Component.translatable("status.renvivan.storage_tank",
                oxygen, capacity()).withStyle(ChatFormatting.GRAY));
    }

    public int comparatorSignal() {
        if (oxygen <= 0) {
            return 0;
        }
        // A non-empty tank maps to 1..15: for example, 25 000 of 50 000 gives 1 + round(7) = 8.
        // Math.max(1, ...) avoids dividing by zero.
        return 1 + Math.round(14F * oxygen / Math.max(1, capacity()));
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("oxygen", oxygen);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A tag without the key loads as 0.
        this.oxygen = tag.getInt("oxygen");
    }

}
