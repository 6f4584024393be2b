/*
 * Defines an upgrade card item that carries a fixed kind and tier set at construction. It offers a
 * static check for a card of a given kind and builds its tooltip from a per-kind translation key.
 */
package com.renvivan.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/** A machine upgrade card of a given kind and tier. */
public class UpgradeItem extends Item {
    public enum Kind {
        SIZE,
        RANGE,
        SPEED,
        ORE_FILTER
    }

    private final Kind kind;
    private final int tier;

    public UpgradeItem(Properties props, Kind kind, int tier) {
        super(props);
        this.kind = kind;
        this.tier = tier;
    }

    public Kind kind() {
        return kind;
    }

    public int tier() {
        return tier;
    }

    public static boolean is(ItemStack stack, Kind kind) {
        // Matches on kind only, so a card of any tier passes.
        return stack.getItem() instanceof UpgradeItem u && u.kind == kind;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx,
            List<Component> tooltip, TooltipFlag flag) {
        // The key is built from the enum name in lower case, e.g. ORE_FILTER gives
        // item.renvivan.upgrade.ore_filter.tooltip.
        String key = "item.renvivan.upgrade." + kind.name().toLowerCase() + ".tooltip";
        // Only SIZE passes arguments, and all of them come from the tier: tier 2 gives 7, 8, 4 and
        // 5.
        Component text = kind == Kind.SIZE
                ? Component.translatable(key, 3 + 2 * tier, 4 * tier, 2 * tier, 2 * tier + 1)
                : Component.translatable(key);
        tooltip.add(text.copy().withStyle(ChatFormatting.GRAY));
        // Tells where the upgrade goes.
        tooltip.add(Component.translatable("item.renvivan.upgrade.where")
                .withStyle(ChatFormatting.DARK_GRAY));
    }
}
