/*
 * Builds and carries the shop screen's data. On the server, build walks the price registry to make
 * one ShopEntry per buy entry, with the buy price, unlock cost and this player's lock state
 * already worked out. It also makes one SellEntry per sellable item with base and current unit
 * prices, then adds the player's balance, lifetime earnings and the configured currency symbol. A
 * hand-written codec serializes it all. On the client, handle updates the cached wallet and opens
 * the shop screen with the payload.
 */
package com.renvivan.network;

import com.renvivan.LBMConfig;
import com.renvivan.RenviVan;
import com.renvivan.client.ClientHooks;
import com.renvivan.economy.Economy;
import com.renvivan.economy.PriceRegistry;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server → client: the whole shop catalogue with prices RESOLVED per player
 * plus the player's balance — the client does zero price resolution, it only
 * displays.
 */
public record ShopDataPayload(long balance, long lifetime, String currency, boolean refresh,
                              List<ShopEntry> shop, List<SellEntry> sell) implements CustomPacketPayload {

    /**
     * count is the number of items one purchase gives. unlock holds the unlock cost after
     * Economy.toMills, and unlocked is this player's state.
     */
    public record ShopEntry(ResourceLocation item, int count, long price, long unlock, boolean unlocked) {}

    public record SellEntry(ResourceLocation item, long base, long current) {}

    public static final Type<ShopDataPayload> TYPE = new Type<>(RenviVan.id("shop_data"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ShopDataPayload> STREAM_CODEC =
            StreamCodec.of(ShopDataPayload::encode, ShopDataPayload::decode);

    /**
     * encode and decode must write and read the same fields in the same order. Each list is
     * preceded by its size as a varint, so adding a field means changing both methods together.
     */
    private static void encode(RegistryFriendlyByteBuf buf, ShopDataPayload p) {
        buf.writeVarLong(p.balance);
        buf.writeVarLong(p.lifetime);
        buf.writeUtf(p.currency);
        buf.writeBoolean(p.refresh);
        buf.writeVarInt(p.shop.size());
        for (ShopEntry e : p.shop) {
            buf.writeResourceLocation(e.item);
            buf.writeVarInt(e.count);
            buf.writeVarLong(e.price);
            buf.writeVarLong(e.unlock);
            buf.writeBoolean(e.unlocked);
        }
        buf.writeVarInt(p.sell.size());
        for (SellEntry e : p.sell) {
            buf.writeResourceLocation(e.item);
            buf.writeVarLong(e.base);
            buf.writeVarLong(e.current);
        }
    }

    private static ShopDataPayload decode(RegistryFriendlyByteBuf buf) {
        long bal = buf.readVarLong();
        long life = buf.readVarLong();
        String cur = buf.readUtf();
        boolean refresh = buf.readBoolean();
        // Each list's size is read first and bounds the loop that follows; a size of zero yields
        // an empty list.
        int n = buf.readVarInt();
        List<ShopEntry> shop = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            // Java evaluates constructor arguments left to right, so these reads follow the
            // written order: item, count, price, unlock, unlocked.
            shop.add(new ShopEntry(buf.readResourceLocation(), buf.readVarInt(),
                    buf.readVarLong(), buf.readVarLong(), buf.readBoolean()));
        }
        int m = buf.readVarInt();
        List<SellEntry> sell = new ArrayList<>(m);
        for (int i = 0; i < m; i++) {
            sell.add(new SellEntry(buf.readResourceLocation(), buf.readVarLong(), buf.readVarLong()));
        }
        return new ShopDataPayload(bal, life, cur, refresh, shop, sell);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /** Builds the shop view for a specific player (prices + lock state). */
    public static ShopDataPayload build(ServerPlayer player, boolean refresh) {
        MinecraftServer s = player.server;
        List<ShopEntry> shop = new ArrayList<>();
        for (PriceRegistry.BuyEntry e : PriceRegistry.INSTANCE.shopEntries()) {
            shop.add(new ShopEntry(BuiltInRegistries.ITEM.getKey(e.item()), e.count(),
                    Economy.buyPrice(e), Economy.toMills(e.unlock()),
                    Economy.isUnlocked(s, player.getUUID(), e)));
        }
        List<SellEntry> sell = new ArrayList<>();
        // This iterates the keys of the registry's sell-price map, so the starting order depends
        // on that map; the sort below fixes it.
        for (Item item : PriceRegistry.INSTANCE.allSellPrices().keySet()) {
            sell.add(new SellEntry(BuiltInRegistries.ITEM.getKey(item),
                    Economy.toMills(Economy.baseSellPrice(item)),
                    Economy.toMills(Economy.currentUnitPrice(s, item, player.getUUID()))));
        }
        // Sorting uses only the item path, so entries from different namespaces interleave
        // alphabetically. For two equal paths, List.sort is stable and keeps the order from the
        // map.
        sell.sort(Comparator.comparing(e -> e.item().getPath()));
        return new ShopDataPayload(Economy.balance(s, player.getUUID()),
                Economy.lifetimeEarnings(s, player.getUUID()), LBMConfig.CURRENCY_SYMBOL.get(),
                refresh, shop, sell);
    }

    /**
     * Only balance and lifetime are copied into ClientState here. The currency string stays on the
     * payload that is passed to openShop.
     */
    public static void handle(ShopDataPayload p, IPayloadContext ctx) {
        ClientState.balance = p.balance;
        ClientState.lifetime = p.lifetime;
        ClientState.balanceKnown = true;
        ClientHooks.openShop(p);
    }
}
