/*
 * Stores biomass-only items in 54 slots and, every 20 server ticks, pushes them into the biomass
 * handler of each adjacent oxygen generator. Players load it by hand through insertFrom and read
 * it through showStatus. oxygenWorth and comparatorSignal rescan the slots on each call rather
 * than keeping running totals. Every content change marks the block entity dirty and notifies
 * neighbours so comparators refresh, and after loading the inventory is resized back to SLOTS.
 */
package com.renvivan.oxygen;

import com.renvivan.machine.MachineBlockEntity;
import com.renvivan.registry.ModBlockEntities;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemHandlerHelper;
import net.neoforged.neoforge.items.ItemStackHandler;

/** Bulk biomass storage: feeds adjacent oxygen generators and reports its fill level
 *  to comparators. */
public class BiomassSiloBlockEntity extends BlockEntity {
    public static final int SLOTS = 54;
    private final ItemStackHandler items = new ItemStackHandler(SLOTS) {
        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            // Items with no biomass value are refused, so insertFrom leaves them in the player's
            // hand.
            return Biomass.value(stack) > 0;
        }

        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
            // Fill level changed: update comparators.
            if (level != null) level.updateNeighbourForOutputSignal(worldPosition, getBlockState().getBlock());
        }
    };
    /**
     * Server-tick counter; it is not saved, so the push cycle restarts after a reload.
     */
    private int timer;

    public BiomassSiloBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.BIOMASS_SILO.get(), pos, state);
    }

    public ItemStackHandler items() {
        return items;
    }

    public void serverTick() {
        // With the pre-increment, the push runs on every 20th call, after which the counter
        // resets.
        if (level == null || ++timer < 20) return;
        timer = 0;
        // Once a second, push up to 64 items into each adjacent generator.
        for (Direction d : Direction.values()) {
            if (!(level.getBlockEntity(worldPosition.relative(d)) instanceof OxygenGeneratorBlockEntity gen)) continue;
            int moved = 0;
            // The 64 budget is per generator and is checked before each slot, not while a slot is
            // moving.
            for (int i = 0; i < items.getSlots() && moved < 64; i++) {
                ItemStack s = items.getStackInSlot(i);
                if (s.isEmpty()) continue;
                // The generator is offered a copy; whatever it accepts is then extracted from the
                // silo. Example: a slot of 40 with room for 25 leaves a remainder of 15, so 25 are
                // extracted.
                ItemStack rest = ItemHandlerHelper.insertItemStacked(gen.biomass(), s.copy(), false);
                int n = s.getCount() - rest.getCount();
                // Stops serving this generator at the first non-empty slot it accepts nothing
                // from, even if later slots hold other items.
                if (n <= 0) break; // generator full
                items.extractItem(i, n, false);
                moved += n;
            }
        }
    }

    /** Manual load: inserts as much of the held stack as fits. */
    public void insertFrom(Player player, ItemStack held) {
        // The player's held stack is shrunk in place to the remainder; the message is shown even
        // when nothing fit.
        ItemStack rest = ItemHandlerHelper.insertItemStacked(items, held.copy(), false);
        held.setCount(rest.getCount());
        player.displayClientMessage(Component.translatable("message.renvivan.input_loaded"), true);
    }

    public void showStatus(Player player) {
        Map<Item, Integer> counts = new LinkedHashMap<>();
        int total = 0;
        int used = 0;
        long oxygen = 0;
        // used counts occupied slots, while counts merges the same item across slots and keeps the
        // order in which items are first found.
        for (int i = 0; i < items.getSlots(); i++) {
            ItemStack s = items.getStackInSlot(i);
            if (s.isEmpty()) continue;
            used++;
            total += s.getCount();
            oxygen += (long) Biomass.value(s) * s.getCount();
            counts.merge(s.getItem(), s.getCount(), Integer::sum);
        }
        player.sendSystemMessage(Component.translatable("block.renvivan.biomass_silo")
                .withStyle(ChatFormatting.GREEN));
        player.sendSystemMessage(Component.translatable("status.renvivan.silo",
                        total, used, SLOTS, oxygen).withStyle(ChatFormatting.GRAY));
        int shown = 0;
        for (var e : counts.entrySet()) {
            // Only the first five distinct items are listed.
            if (shown++ >= 5) break;
            player.sendSystemMessage(Component.literal("  " + e.getValue() + "x ")
                    .append(new ItemStack(e.getKey()).getHoverName())
                    .withStyle(ChatFormatting.DARK_GRAY));
        }
    }

    /** Total oxygen-equivalent stored in the silo. */
    public long oxygenWorth() {
        long total = 0;
        for (int i = 0; i < items.getSlots(); i++) {
            ItemStack s = items.getStackInSlot(i);
            if (!s.isEmpty()) total += (long) Biomass.value(s) * s.getCount();
        }
        return total;
    }

    /** 0 empty, 15 all slots used — the standard comparator bar reading. */
    public int comparatorSignal() {
        int used = 0;
        for (int i = 0; i < items.getSlots(); i++) {
            if (!items.getStackInSlot(i).isEmpty()) used++;
        }
        // Example: 27 of 54 slots used gives 1 + round(7) = 8, all 54 give 15, and a single slot
        // gives 1 + round(0.26) = 1, so any non-empty silo emits at least 1.
        return used == 0 ? 0 : 1 + Math.round(14f * used / SLOTS);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("items", items.serializeNBT(registries));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        items.deserializeNBT(registries, tag.getCompound("items"));
        // deserializeNBT takes its slot count from the saved tag, so the handler is brought back
        // to SLOTS afterwards.
        MachineBlockEntity.resizeKeepingItems(items, SLOTS);
    }
}
