/*
 * Handles a client's purchase request on the server. The packet carries only an item id and a
 * quantity. handle checks that the sender is a server player with a shop terminal open and that
 * the id names a registered item, then lets Economy.buy decide the outcome. Depending on the
 * result it announces the sale and shows an action-bar message. Whenever the checks pass, it also
 * sends a fresh ShopDataPayload so the client's view matches the server's state.
 */
package com.renvivan.network;

import com.renvivan.RenviVan;
import com.renvivan.economy.Announcer;
import com.renvivan.economy.Economy;
import com.renvivan.economy.PriceRegistry;
import com.renvivan.machine.ShopTerminalBlock;

import io.netty.buffer.ByteBuf;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Player → server: purchase request. VALIDATED SERVER-SIDE: the player must be
 * using a shop terminal and the item must exist; the request carries an intent,
 * the server computes everything else.
 */
public record BuyRequestPayload(ResourceLocation item, int quantity) implements CustomPacketPayload {

    public static final Type<BuyRequestPayload> TYPE = new Type<>(RenviVan.id("buy"));

    public static final StreamCodec<ByteBuf, BuyRequestPayload> STREAM_CODEC = StreamCodec.composite(
            ResourceLocation.STREAM_CODEC, BuyRequestPayload::item,
            ByteBufCodecs.VAR_INT, BuyRequestPayload::quantity,
            BuyRequestPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(BuyRequestPayload p, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) return;
        // Only honour the request while the terminal is actually open.
        if (!ShopTerminalBlock.isUsingTerminal(player)) return;
        // An id that is not in the item registry drops the request here, before any lookup or
        // purchase is attempted.
        if (!BuiltInRegistries.ITEM.containsKey(p.item)) return;
        Item item = BuiltInRegistries.ITEM.get(p.item);

        Economy.BuyResult result = Economy.buy(player, item, p.quantity);
        switch (result) {
            case OK -> {
                // An OK result is taken to mean that the item has a shop entry, and orElseThrow
                // fails loudly if it does not.
                var entry = PriceRegistry.INSTANCE.shopEntry(item).orElseThrow();
                // The announced quantity is clamped to 1..64. A request for 100 counts as 64, and
                // 0 or a negative counts as 1. With an entry count of 16, a request for 64
                // announces 16 × 64 = 1024 items at 64 times the buy price.
                int qty = Math.max(1, Math.min(64, p.quantity));
                Announcer.purchase(player,
                        new ItemStack(item, entry.count() * qty),
                        Economy.buyPrice(entry) * qty);
                player.displayClientMessage(
                        Component.translatable("message.renvivan.bought", entry.count() * qty, item.getDescription()
                        ).withStyle(ChatFormatting.GREEN), true);
            }
            case NO_MONEY -> player.displayClientMessage(
                    Component.translatable("message.renvivan.no_money").withStyle(ChatFormatting.RED), true);
            case LOCKED -> player.displayClientMessage(
                    Component.translatable("message.renvivan.locked").withStyle(ChatFormatting.RED), true);
            // Any other result shows no message but still falls through to the shop refresh below.
            default -> { }
        }
        // Refresh the shop view with the new balance / lock state.
        ModNetwork.send(player, ShopDataPayload.build(player, true));
    }
}
