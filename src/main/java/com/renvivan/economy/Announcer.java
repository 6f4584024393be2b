/*
 * Sends chat announcements for shop purchases, hand sales and depot sales, following the
 * configured announce modes. Purchases and hand sales are announced at once, either broadcast to
 * every player or sent only to the acting player. Depot sales are collected per owner by depotSale
 * in one shared static map. The caller must then run tick regularly with the server: it checks
 * every 20th tick whether each batch has been open for the configured summary window, then removes
 * it and announces it as one summary line. clear drops every pending batch without announcing it.
 */
package com.renvivan.economy;

import com.renvivan.LBMConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Shop & sales announcements. Depot sales are coalesced per owner over a
 * configurable window and announced as one summary.
 */
public final class Announcer {

    /**
     * Largest number of item rows written out in a depot summary; any further rows count only
     * toward the total and the "more" suffix.
     */
    private static final int MAX_LISTED = 6;

    /**
     * startTick is the server tick of the batch's first sale and starts the summary window. items
     * keeps the order items were first sold in and maps each item to a two-slot array of summed
     * count and summed mills.
     */
    private record Batch(long startTick, LinkedHashMap<Item, long[]> items) {} // count, mills
    /**
     * Static and unsynchronized, so it is shared server-wide and must only be used from the thread
     * that calls depotSale and tick; entries live until flushed or cleared.
     */
    private static final Map<UUID, Batch> PENDING = new HashMap<>();

    private Announcer() {}

    public static void purchase(ServerPlayer buyer, ItemStack what, long mills) {
        LBMConfig.Announce mode = LBMConfig.ANNOUNCE_PURCHASES.get();
        if (mode == LBMConfig.Announce.OFF) return;
        // The prefix uses the stack's count as given, so a stack of 16 reads "16x " followed by
        // its hover name.
        Component itemName = Component.literal(what.getCount() + "x ").append(what.getHoverName());
        if (mode == LBMConfig.Announce.ALL) {
            buyer.server.getPlayerList().broadcastSystemMessage(prefix("shop")
                    .append(Component.translatable("message.renvivan.announce.bought",
                            buyer.getDisplayName(), itemName, Economy.format(mills))
                            .withStyle(ChatFormatting.WHITE)), false);
        } else {
            buyer.sendSystemMessage(prefix("shop").append(Component
                    .translatable("message.renvivan.announce.you_bought", itemName, Economy.format(mills))
                    .withStyle(ChatFormatting.WHITE)));
        }
    }

    /**
     * Same flow as purchase, but driven by the sales setting and shown under the market prefix.
     */
    public static void handSale(ServerPlayer seller, ItemStack what, long mills) {
        LBMConfig.Announce mode = LBMConfig.ANNOUNCE_SALES.get();
        if (mode == LBMConfig.Announce.OFF) return;
        Component itemName = Component.literal(what.getCount() + "x ").append(what.getHoverName());
        if (mode == LBMConfig.Announce.ALL) {
            seller.server.getPlayerList().broadcastSystemMessage(prefix("market")
                    .append(Component.translatable("message.renvivan.announce.sold",
                            seller.getDisplayName(), itemName, Economy.format(mills))
                            .withStyle(ChatFormatting.WHITE)), false);
        } else {
            seller.sendSystemMessage(prefix("market").append(Component
                    .translatable("message.renvivan.announce.you_sold", itemName, Economy.format(mills))
                    .withStyle(ChatFormatting.WHITE)));
        }
    }

    public static void depotSale(MinecraftServer server, UUID owner, Item item, int count, long mills) {
        // Only OFF is checked here; whether the owner is online is decided at flush time, so sales
        // are batched for offline owners too.
        if (LBMConfig.ANNOUNCE_SALES.get() == LBMConfig.Announce.OFF) return;
        // The window starts at the first sale, and later sales join without extending it. With a
        // 30-second window (600 ticks), sales at tick 1000 and 1500 are both flushed at the tick
        // 1600 check, since 1600 - 1000 is not below 600.
        Batch b = PENDING.computeIfAbsent(owner, k -> new Batch(server.getTickCount(), new LinkedHashMap<>()));
        long[] v = b.items().computeIfAbsent(item, k -> new long[2]);
        // Repeat sales of one item add up, so 3 items for 150 mills then 2 for 90 mills give {5,
        // 240}.
        v[0] += count;
        v[1] += mills;
    }

    public static void tick(MinecraftServer server) {
        // Checks only on every 20th tick and returns at once when nothing is pending.
        if (PENDING.isEmpty() || server.getTickCount() % 20 != 0) return;
        // Seconds become ticks at 20 per second; a setting of 0 flushes every batch at the next
        // check.
        long window = LBMConfig.SALE_SUMMARY_SECONDS.get() * 20L;
        Iterator<Map.Entry<UUID, Batch>> it = PENDING.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Batch> e = it.next();
            if (server.getTickCount() - e.getValue().startTick() < window) continue;
            // Removal goes through the iterator to avoid a ConcurrentModificationException, and
            // the batch is dropped even if flush then decides not to announce it.
            it.remove();
            flush(server, e.getKey(), e.getValue());
        }
    }

    private static void flush(MinecraftServer server, UUID owner, Batch batch) {
        LBMConfig.Announce mode = LBMConfig.ANNOUNCE_SALES.get();
        ServerPlayer online = server.getPlayerList().getPlayer(owner);
        // The mode is read again because it may have changed since the sales were batched; in SELF
        // mode the summary of an offline owner is thrown away, not kept.
        if (mode == LBMConfig.Announce.OFF || (mode == LBMConfig.Announce.SELF && online == null)) return;

        List<Map.Entry<Item, long[]>> rows = new ArrayList<>(batch.items().entrySet());
        // Rows sort by mills, highest first, so the listed rows are the top earners; List.sort is
        // stable, so ties keep first-sold order.
        rows.sort((a, b) -> Long.compare(b.getValue()[1], a.getValue()[1]));
        long total = 0;
        MutableComponent list = Component.empty();
        for (int i = 0; i < rows.size(); i++) {
            long[] v = rows.get(i).getValue();
            total += v[1];
            // With 8 rows, rows 0 to 5 are listed, rows 6 and 7 only add to the total, and the
            // "more" message receives 2.
            if (i >= MAX_LISTED) continue;
            if (i > 0) list.append(Component.literal(", ").withStyle(ChatFormatting.GRAY));
            list.append(Component.literal(v[0] + "x ")
                    .append(new ItemStack(rows.get(i).getKey()).getHoverName())
                    .withStyle(ChatFormatting.WHITE))
                .append(Component.literal(" (" + Economy.format(v[1]) + ")").withStyle(ChatFormatting.GRAY));
        }
        if (rows.size() > MAX_LISTED) list.append(Component
                .translatable("message.renvivan.announce.more", rows.size() - MAX_LISTED)
                .withStyle(ChatFormatting.GRAY));
        Component totalText = Component.literal(Economy.format(total)).withStyle(ChatFormatting.GREEN);

        if (mode == LBMConfig.Announce.ALL) {
            // For offline owners the name comes from the profile cache, falling back to "?" when
            // there is no cache or no cached profile.
            String name = online != null ? online.getGameProfile().getName()
                    : (server.getProfileCache() == null ? "?"
                       : server.getProfileCache().get(owner).map(p -> p.getName()).orElse("?"));
            server.getPlayerList().broadcastSystemMessage(prefix("market")
                    .append(Component.translatable("message.renvivan.announce.depot", name, list, totalText)
                            .withStyle(ChatFormatting.WHITE)), false);
        } else {
            // Reached for any mode except OFF and ALL; in SELF mode the earlier check ensures
            // online is not null.
            online.sendSystemMessage(prefix("market").append(Component
                    .translatable("message.renvivan.announce.your_depot", list, totalText)
                    .withStyle(ChatFormatting.WHITE)));
        }
    }

    /**
     * Gold translated prefix chosen by which ("shop" or "market" here), followed by a space.
     */
    private static MutableComponent prefix(String which) {
        return Component.translatable("message.renvivan.announce.prefix." + which)
                .withStyle(ChatFormatting.GOLD).append(" ");
    }

    /**
     * Discards pending batches without sending any summary.
     */
    public static void clear() { PENDING.clear(); }
}
