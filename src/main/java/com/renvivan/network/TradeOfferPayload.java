/*
 * Carries a client's edit to one trade offer (its index, new count and new price) to the server,
 * with the three ints sent as variable-length ints and the price as a variable-length long. The
 * handler passes the edit to the sender's open TradeStallMenu only when that menu's container id
 * matches the one in the packet, so a packet aimed at a screen that has since closed or been
 * replaced is dropped.
 */
package com.renvivan.network;

import com.renvivan.RenviVan;
import com.renvivan.economy.TradeStallMenu;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Edits an offer's count and price, sent from the Trade Stall UI. */
public record TradeOfferPayload(int containerId, int index, int count, long price) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<TradeOfferPayload> TYPE =
            new CustomPacketPayload.Type<>(RenviVan.id("trade_offer"));

    /**
     * Entry order here is the wire order, and the constructor receives the decoded values in that
     * same order, so client and server must agree on it.
     */
    public static final StreamCodec<ByteBuf, TradeOfferPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, TradeOfferPayload::containerId,
            ByteBufCodecs.VAR_INT, TradeOfferPayload::index,
            ByteBufCodecs.VAR_INT, TradeOfferPayload::count,
            ByteBufCodecs.VAR_LONG, TradeOfferPayload::price,
            TradeOfferPayload::new);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(TradeOfferPayload p, IPayloadContext ctx) {
        // This handler only checks who sent the packet and which menu it targets; checking the
        // index, count and price is left to applyOfferEdit.
        if (!(ctx.player() instanceof ServerPlayer sp)
                || !(sp.containerMenu instanceof TradeStallMenu menu)
                || menu.containerId != p.containerId) return;
        menu.applyOfferEdit(sp, p.index, p.count, p.price);
    }
}
