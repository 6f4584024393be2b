/*
 * The biomass silo's menu: six rows of nine silo slots, then the player's inventory grid and
 * hotbar. The server side works on the silo's own handler; the client side gets a handler with the
 * same biomass filter, filled by slot sync. Shift-click moves biomass into the silo (other items
 * stay put) and anything from the silo back to the player. The oxygen worth is summed from the
 * silo slots, so both sides show the same figure.
 */
package com.renvivan.oxygen;

import com.renvivan.machine.HandlerMenu;
import com.renvivan.registry.ModMenus;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

import org.jetbrains.annotations.Nullable;

public class BiomassSiloMenu extends HandlerMenu {

    public static final int SILO_Y = 18, INV_Y = 140;

    @Nullable
    private final BiomassSiloBlockEntity silo;
    private final BlockPos pos;

    /** Server side. */
    public BiomassSiloMenu(int id, Inventory inv, BiomassSiloBlockEntity silo) {
        super(ModMenus.BIOMASS_SILO.get(), id);
        this.silo = silo;
        this.pos = silo.getBlockPos();
        layout(inv, silo.items());
    }

    /** Client side, built from the block pos sent in the buffer. */
    public BiomassSiloMenu(int id, Inventory inv, RegistryFriendlyByteBuf buf) {
        super(ModMenus.BIOMASS_SILO.get(), id);
        this.silo = null;
        this.pos = buf.readBlockPos();
        layout(inv, new ItemStackHandler(BiomassSiloBlockEntity.SLOTS) {
            @Override
            public boolean isItemValid(int slot, ItemStack stack) {
                return Biomass.value(stack) > 0;
            }
        });
    }

    private void layout(Inventory inv, IItemHandler items) {
        for (int i = 0; i < BiomassSiloBlockEntity.SLOTS; i++) {
            addSlot(new SlotItemHandler(items, i, 8 + (i % 9) * 18, SILO_Y + (i / 9) * 18));
        }
        addPlayerInventory(inv, INV_Y);
    }

    /** Oxygen-equivalent of everything in the silo slots. */
    public long oxygenWorth() {
        long total = 0;
        for (int i = 0; i < BiomassSiloBlockEntity.SLOTS; i++) {
            ItemStack s = slots.get(i).getItem();
            total += (long) Biomass.value(s) * s.getCount();
        }
        return total;
    }

    @Override
    public boolean stillValid(Player player) {
        if (silo != null && silo.isRemoved()) return false;
        return player.distanceToSqr(pos.getCenter()) <= 64.0;
    }
}
