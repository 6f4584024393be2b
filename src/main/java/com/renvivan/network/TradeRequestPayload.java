/*
 * Carries a client's request to run one offer a number of times, together with the offer as the
 * client last saw it. On the server the request reaches the sender's open TradeStallMenu only when
 * that menu's container id matches. requestTrade then receives the index, repeat count and
 * expected offer unchanged.
 */
package com.renvivan.network;

import com.renvivan.RenviVan;
import com.renvivan.economy.TradeStallBlockEntity;
import com.renvivan.economy.TradeStallMenu;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** A request to trade an offer, sent from the Trade Stall UI. */
public record TradeRequestPayload(int containerId, int index, int times,
                                  TradeStallBlockEntity.Offer expected) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<TradeRequestPayload> TYPE =
            new CustomPacketPayload.Type<>(RenviVan.id("trade_request"));

    /**
     * Wire order is containerId, index and times as variable-length ints, then the expected offer
     * in Offer's own encoding.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TradeRequestPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, TradeRequestPayload::containerId,
            ByteBufCodecs.VAR_INT, TradeRequestPayload::index,
            ByteBufCodecs.VAR_INT, TradeRequestPayload::times,
            TradeStallBlockEntity.Offer.STREAM_CODEC, TradeRequestPayload::expected,
            TradeRequestPayload::new);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(TradeRequestPayload p, IPayloadContext ctx) {
        // Requests from anything other than a server player are ignored before the menu is even
        // looked at.
        if (!(ctx.player() instanceof ServerPlayer sp)) return;
        // A stale container id (the player closed or switched screens after sending) drops the
        // request instead of applying it to whatever menu is now open.
        if (!(sp.containerMenu instanceof TradeStallMenu menu)
                || menu.containerId != p.containerId) return;
        menu.requestTrade(sp, p.index, p.times, p.expected);
    }
}
