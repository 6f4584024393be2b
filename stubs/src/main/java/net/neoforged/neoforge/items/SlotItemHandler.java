// Stand-in for net.neoforged.neoforge.items.SlotItemHandler (NeoForge): a menu slot backed by an item handler slot.
package net.neoforged.neoforge.items;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class SlotItemHandler extends Slot {
    private static final SimpleContainer EMPTY_INVENTORY = new SimpleContainer(0);
    private final IItemHandler itemHandler;
    private final int index;

    public SlotItemHandler(IItemHandler itemHandler, int index, int x, int y) {
        super(EMPTY_INVENTORY, index, x, y);
        this.itemHandler = itemHandler;
        this.index = index;
    }

    @Override public boolean mayPlace(ItemStack stack) { return !stack.isEmpty() && itemHandler.isItemValid(index, stack); }

    @Override public ItemStack getItem() { return itemHandler.getStackInSlot(index); }

    @Override public void set(ItemStack stack) { ((IItemHandlerModifiable) itemHandler).setStackInSlot(index, stack); }

    /** A stack changed in place (merged by a menu) is written back so the handler sees the change. */
    @Override
    public void setChanged() {
        if (itemHandler instanceof IItemHandlerModifiable m) m.setStackInSlot(index, itemHandler.getStackInSlot(index));
    }

    @Override public int getMaxStackSize() { return itemHandler.getSlotLimit(index); }

    /** How many of this item the slot takes, found by a simulated insert into an emptied slot. */
    @Override
    public int getMaxStackSize(ItemStack stack) {
        ItemStack max = stack.copyWithCount(stack.getMaxStackSize());
        if (!(itemHandler instanceof IItemHandlerModifiable m)) { return max.getCount() - itemHandler.insertItem(index, max, true).getCount(); }
        ItemStack current = itemHandler.getStackInSlot(index);
        m.setStackInSlot(index, ItemStack.EMPTY);
        ItemStack rest = itemHandler.insertItem(index, max, true);
        m.setStackInSlot(index, current);
        return max.getCount() - rest.getCount();
    }

    @Override public boolean mayPickup(Player player) { return !itemHandler.extractItem(index, 1, true).isEmpty(); }

    @Override public ItemStack remove(int amount) { return itemHandler.extractItem(index, amount, false); }
}
