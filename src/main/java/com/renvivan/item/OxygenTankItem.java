/*
 * Makes a chestplate carry oxygen in an OxygenContents component on each stack, using the item's
 * capacity supplier as the limit. fill and drain are static helpers that read the component, or an
 * empty default, clamp the change and write a new record back only when something changed.
 * wornTank finds the tank only when the oxygen mask is on the head. The durability bar and tooltip
 * show the stored amount as a gauge and as minutes and seconds.
 */
package com.renvivan.item;

import com.renvivan.registry.ModDataComponents;
import com.renvivan.registry.ModItems;

import java.util.List;
import java.util.function.IntSupplier;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * Chestplate the oxygen mask draws from. The oxygen it carries is stored on the
 * stack as {@link OxygenContents}.
 */
public class OxygenTankItem extends ArmorItem {
    /**
     * Read on every call instead of cached, so a changed value reaches existing tanks the next
     * time they are filled.
     */
    private final IntSupplier capacity;

    /** The capacity is supplied lazily, so it is read each time it is needed. */
    public OxygenTankItem(Holder<ArmorMaterial> material, Type type, Properties props,
            IntSupplier capacity) {
        super(material, type, props);
        this.capacity = capacity;
    }

    /** The capacity this tank currently carries. */
    public int capacity() {
        return capacity.getAsInt();
    }

    /** The capacity a stack of this tank carries — 1200 for anything that isn't a tank. */
    public static int capacityOf(ItemStack stack) {
        return stack.getItem() instanceof OxygenTankItem t ? t.capacity() : OxygenContents.DEFAULT_CAPACITY;
    }

    /**
     * A stack with no component reads as empty with the default capacity, and that default is not
     * written to the stack.
     */
    public static OxygenContents contents(ItemStack stack) {
        return stack.getOrDefault(ModDataComponents.OXYGEN.get(),
                new OxygenContents(0, OxygenContents.DEFAULT_CAPACITY));
    }

    /**
     * Add oxygen up to the tank's capacity; returns what actually fit.
     * The stack's capacity is re-stamped to the item's current one.
     */
    public static int fill(ItemStack stack, int amount) {
        OxygenContents c = contents(stack);
        int cap = capacityOf(stack);
        // Clamped at zero so a tank holding more than its current capacity accepts nothing, e.g.
        // 1500 stored under a cap of 1000 accepts 0; with 1000 of 1200 stored and 500 offered, 200
        // is accepted.
        int accepted = Math.max(0, Math.min(amount, cap - c.amount()));
        // Writes even when nothing fit if the capacity changed, so the stored capacity follows the
        // item's current one.
        if (accepted > 0 || c.capacity() != cap) {
            stack.set(ModDataComponents.OXYGEN.get(), new OxygenContents(c.amount() + accepted, cap));
        }
        return accepted;
    }

    /** Drain up to {@code amount}; returns what was actually taken. */
    public static int drain(ItemStack stack, int amount) {
        OxygenContents c = contents(stack);
        int taken = Math.min(amount, c.amount());
        if (taken > 0) {
            // Drain keeps the stored capacity; only fill re-stamps it.
            stack.set(ModDataComponents.OXYGEN.get(), new OxygenContents(c.amount() - taken, c.capacity()));
        }
        return taken;
    }

    /**
     * The chestplate the player is wearing, if they're wearing it with the mask
     * on — the only pairing oxygen can flow through. Both pieces required: a bare
     * chestplate tanks nothing.
     */
    public static ItemStack wornTank(Player player) {
        if (!player.getItemBySlot(EquipmentSlot.HEAD).is(ModItems.OXYGEN_MASK.get())) return ItemStack.EMPTY;
        ItemStack chest = player.getItemBySlot(EquipmentSlot.CHEST);
        // A mask over a non-tank chestplate, or over an empty chest slot, gives EMPTY.
        return chest.getItem() instanceof OxygenTankItem ? chest : ItemStack.EMPTY;
    }

    // ── The durability bar doubles as the air gauge.
    @Override
    public boolean isBarVisible(ItemStack stack) {
        return true;
    }

    @Override
    public int getBarWidth(ItemStack stack) {
        // 13 is the full bar width; 600 of 1200 is 6.5, which rounds to 7.
        return Math.round(13f * contents(stack).fraction());
    }

    @Override
    public int getBarColor(ItemStack stack) {
        return 0x3FD0FF;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx,
            List<Component> tooltip, TooltipFlag flag) {
        OxygenContents c = contents(stack);
        // Amounts as breath time — the unit the mask's wearer lives in.
        tooltip.add(Component.translatable("item.renvivan.oxygen_tank.amount",
                formatTime(c.amount()), formatTime(c.capacity())).withStyle(ChatFormatting.AQUA));
        tooltip.add(Component.translatable("item.renvivan.oxygen_tank.tooltip")
                .withStyle(ChatFormatting.GRAY));
    }

    /** Seconds as m:ss. */
    public static String formatTime(int seconds) {
        // Uses integer division and remainder, e.g. 75 gives 1:15 and 1200 gives 20:00.
        return String.format("%d:%02d", seconds / 60, seconds % 60);
    }
}
