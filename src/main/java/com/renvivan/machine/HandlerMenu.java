/*
 * Shared by the menus whose own slots come first and the player's inventory after them (the tool
 * crate, the biomass silo and the pet gear): it adds the player's grid and hotbar, and moves a
 * shift-clicked stack between the two parts, where the own slots' filters decide what goes in.
 */
package com.renvivan.machine;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public abstract class HandlerMenu extends AbstractContainerMenu {

    /** How many slots belong to the menu itself; the player's follow them. */
    private int ownSlots;

    protected HandlerMenu(MenuType<?> type, int id) {
        super(type, id);
    }

    /** Adds the player's grid at y and the hotbar 58 below it, after all of the menu's own slots. */
    protected void addPlayerInventory(Inventory inv, int y) {
        ownSlots = slots.size();
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 9; c++) addSlot(new Slot(inv, c + r * 9 + 9, 8 + c * 18, y + r * 18));
        }
        for (int c = 0; c < 9; c++) addSlot(new Slot(inv, c, 8 + c * 18, y + 58));
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack before = stack.copy();
        // The menu's slots empty into the player's inventory; the player's slots fill the menu's,
        // whose filters decide what they take.
        boolean moved = index < ownSlots ? moveItemStackTo(stack, ownSlots, slots.size(), true)
                : moveItemStackTo(stack, 0, ownSlots, false);
        if (!moved) return ItemStack.EMPTY;
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        return before;
    }
}
