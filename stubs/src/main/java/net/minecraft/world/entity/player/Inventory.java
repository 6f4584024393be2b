// Stand-in for net.minecraft.world.entity.player.Inventory (Minecraft): a player's 36 slots, 4 armor slots and offhand.
package net.minecraft.world.entity.player;

import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public final NonNullList<ItemStack> items = NonNullList.withSize(36, ItemStack.EMPTY);
    public final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.EMPTY);
    public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);
    private final List<NonNullList<ItemStack>> compartments = List.of(items, armor, offhand);
    public int selected;
    public final Player player;

    public Inventory(Player player) {
        this.player = player;
    }

    public Component getDisplayName() { return Component.translatable("container.inventory"); }

    public ItemStack getSelected() { return selected >= 0 && selected < 9 ? items.get(selected) : ItemStack.EMPTY; }

    public int getFreeSlot() {
        for (int i = 0; i < items.size(); i++) if (items.get(i).isEmpty()) return i;
        return -1;
    }

    /** Puts the stack into the inventory, shrinking it by what fits; true when all of it went in. */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        if (stack.isDamaged()) {
            int slot = getFreeSlot();
            if (slot >= 0) {
                // Unlike Minecraft, no pop time is set, so the pickup animation is skipped.
                items.set(slot, stack.copy());
                stack.setCount(0);
                return true;
            }
        } else {
            int before;
            do {
                before = stack.getCount();
                stack.setCount(addResource(stack));
            } while (!stack.isEmpty() && stack.getCount() < before);
            if (stack.getCount() < before) return true;
        }
        if (player.isCreative()) {
            stack.setCount(0);
            return true;
        }
        return false;
    }

    private int addResource(ItemStack stack) {
        int slot = -1;
        if (hasRemainingSpaceForItem(getItem(selected), stack)) slot = selected;
        else if (hasRemainingSpaceForItem(getItem(40), stack)) slot = 40;
        else for (int i = 0; i < items.size() && slot < 0; i++) if (hasRemainingSpaceForItem(items.get(i), stack)) slot = i;
        if (slot < 0) slot = getFreeSlot();
        if (slot < 0) return stack.getCount();
        ItemStack cur = getItem(slot);
        int count = stack.getCount();
        if (cur.isEmpty()) {
            int move = Math.min(count, getMaxStackSize(stack));
            setItem(slot, stack.copyWithCount(move));
            return count - move;
        }
        int move = Math.min(count, getMaxStackSize(cur) - cur.getCount());
        cur.grow(move);
        return count - move;
    }

    private boolean hasRemainingSpaceForItem(ItemStack dest, ItemStack stack) {
        return !dest.isEmpty() && ItemStack.isSameItemSameComponents(dest, stack) && dest.isStackable() && dest.getCount() < getMaxStackSize(dest);
    }

    /** Drops everything around the player (on death). */
    public void dropAll() {
        for (List<ItemStack> list : compartments)
            for (int i = 0; i < list.size(); i++) {
                ItemStack s = list.get(i);
                if (!s.isEmpty()) {
                    player.drop(s, true, false);
                    list.set(i, ItemStack.EMPTY);
                }
            }
    }

    public void replaceWith(Inventory other) {
        for (int i = 0; i < getContainerSize(); i++) setItem(i, other.getItem(i));
        selected = other.selected;
    }

    /** Each non-empty slot as an item tag with its "Slot". */
    public ListTag save(ListTag list) {
        for (int i = 0; i < getContainerSize(); i++) {
            if (getItem(i).isEmpty()) continue;
            CompoundTag tag = new CompoundTag();
            // Armor is saved as slots 36 to 39 and offhand as 40; Minecraft writes 100 to 103 and
            // 150, so saves differ between the two.
            tag.putByte("Slot", (byte) i);
            list.add(getItem(i).save(player.level().registryAccess(), tag));
        }
        return list;
    }

    public void load(ListTag list) {
        clearContent();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompound(i);
            int slot = tag.getByte("Slot") & 255;
            if (slot < getContainerSize()) setItem(slot, ItemStack.parseOptional(player.level().registryAccess(), tag));
        }
    }

    // slots 0-35 main, 36-39 armor (feet to head), 40 offhand
    private NonNullList<ItemStack> list(int slot) { return slot < 36 ? items : slot < 40 ? armor : offhand; }
    private int index(int slot) { return slot < 36 ? slot : slot < 40 ? slot - 36 : 0; }

    @Override public int getContainerSize() { return 41; }
    @Override public ItemStack getItem(int slot) { return slot >= 0 && slot <= 40 ? list(slot).get(index(slot)) : ItemStack.EMPTY; }
    /**
     * A slot above 40 writes the offhand here; Minecraft ignores slots past the last one.
     */
    @Override public void setItem(int slot, ItemStack stack) { list(slot).set(index(slot), stack); }
    @Override public ItemStack removeItem(int slot, int amount) { return ContainerHelper.removeItem(list(slot), index(slot), amount); }

    @Override
    public boolean isEmpty() {
        for (List<ItemStack> list : compartments) for (ItemStack s : list) if (!s.isEmpty()) return false;
        return true;
    }

    @Override public void clearContent() { compartments.forEach(List::clear); }
    // saved with the player; nothing to mark
    @Override public void setChanged() { }
    @Override public boolean stillValid(Player player) { return player.isAlive(); }
}
