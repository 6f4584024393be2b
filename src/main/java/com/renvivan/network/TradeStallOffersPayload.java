/*
 * Sends a stall's current offer list to a client, tagged with the container id of the menu it
 * belongs to. On arrival the handler replaces the offers of the player's open TradeStallMenu, but
 * only if that menu still has the matching id. An update that arrives after the screen changed is
 * therefore ignored.
 */
package com.renvivan.network;

import com.renvivan.RenviVan;
import com.renvivan.economy.TradeStallBlockEntity;
import com.renvivan.economy.TradeStallMenu;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Syncs a Trade Stall's offer list to the client's open UI. */
public record TradeStallOffersPayload(int containerId, List<TradeStallBlockEntity.Offer> offers)
        implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<TradeStallOffersPayload> TYPE =
            new CustomPacketPayload.Type<>(RenviVan.id("trade_stall_offers"));

    public static final StreamCodec<RegistryFriendlyByteBuf, TradeStallOffersPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, TradeStallOffersPayload::containerId,
            TradeStallBlockEntity.Offer.STREAM_CODEC.apply(
                    ByteBufCodecs.list(TradeStallBlockEntity.OFFERS)), TradeStallOffersPayload::offers,
            TradeStallOffersPayload::new);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }

    /**
     * Unlike the two request payloads, there is no ServerPlayer check here; the handler acts on
     * whatever player the context supplies.
     */
    public static void handle(TradeStallOffersPayload p, IPayloadContext ctx) {
        if (ctx.player().containerMenu instanceof TradeStallMenu menu
                && menu.containerId == p.containerId) menu.setOffers(p.offers);
    }
}
