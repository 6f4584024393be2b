/*
 * The market depot's block entity. It remembers its owner, and its item handler sells every
 * sellable stack inserted into it for that owner at once: the money is credited through the
 * economy and the sale is batched for the owner's announcement. Unsellable stacks are refused
 * whole, and nothing can be taken out.
 */
package com.renvivan.machine;

import com.renvivan.economy.Announcer;
import com.renvivan.economy.Economy;
import com.renvivan.registry.ModBlockEntities;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.IItemHandler;

import org.jetbrains.annotations.Nullable;

public class MarketDepotBlockEntity extends BlockEntity {

    @Nullable
    private UUID owner;

    private final IItemHandler handler = new IItemHandler() {
        @Override
        public int getSlots() {
            return 1;
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            // Always empty, so every insert finds room.
            return ItemStack.EMPTY;
        }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            // A depot with no owner, or on the client, has nobody to pay and keeps the items out.
            if (!Economy.canSell(stack) || owner == null || !(level instanceof ServerLevel sl)) return stack;
            if (!simulate) {
                long mills = Economy.sell(sl.getServer(), owner, stack);
                Announcer.depotSale(sl.getServer(), owner, stack.getItem(), stack.getCount(), mills);
            }
            return ItemStack.EMPTY;
        }

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            return ItemStack.EMPTY;
        }

        @Override
        public int getSlotLimit(int slot) {
            return 64;
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return Economy.canSell(stack);
        }
    };

    public MarketDepotBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.MARKET_DEPOT.get(), pos, state);
    }

    public IItemHandler handler() {
        return handler;
    }

    @Nullable
    public UUID owner() {
        return owner;
    }

    public void setOwner(UUID owner) {
        this.owner = owner;
        setChanged();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (owner != null) tag.putUUID("owner", owner);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        owner = tag.hasUUID("owner") ? tag.getUUID("owner") : null;
    }
}
