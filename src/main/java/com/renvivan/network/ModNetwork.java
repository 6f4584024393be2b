/*
 * Central networking setup for the mod. register declares every payload type with its codec and
 * handler under one registrar, split into server-to-client and client-to-server directions. send
 * is the path the server code here uses to push a payload to one player.
 */
package com.renvivan.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Registers all payloads and hands packets to their handlers. */
public final class ModNetwork {

    private ModNetwork() {}

    /** Sends a payload only to real players whose connection has the
     *  channel registered, so every send site is guarded. */
    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        // Fake players have no real client, so sending to them is skipped.
        if (player instanceof FakePlayer) return;
        // A player without a connection cannot receive packets, and this check avoids a null
        // dereference on the next line.
        if (player.connection == null) return;
        // Clients that did not register this payload's channel are skipped, rather than being sent
        // a packet they could not decode.
        if (!player.connection.hasChannel(payload)) return;
        PacketDistributor.sendToPlayer(player, payload);
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        // The string passed to registrar is the protocol version. Client and server must agree on
        // it for these payloads to be accepted, so it has to change whenever any codec's layout
        // changes.
        PayloadRegistrar r = event.registrar("1");

        // server → client
        r.playToClient(BalanceSyncPayload.TYPE, BalanceSyncPayload.STREAM_CODEC, BalanceSyncPayload::handle);
        r.playToClient(OxygenStatusPayload.TYPE, OxygenStatusPayload.STREAM_CODEC, OxygenStatusPayload::handle);
        r.playToClient(ShopDataPayload.TYPE, ShopDataPayload.STREAM_CODEC, ShopDataPayload::handle);
        r.playToClient(MachineStatusPayload.TYPE, MachineStatusPayload.STREAM_CODEC, MachineStatusPayload::handle);
        r.playToClient(TradeStallOffersPayload.TYPE, TradeStallOffersPayload.STREAM_CODEC, TradeStallOffersPayload::handle);
        r.playToClient(OxygenReportPayload.TYPE, OxygenReportPayload.STREAM_CODEC, OxygenReportPayload::handle);
        r.playToClient(PetOxygenPayload.TYPE, PetOxygenPayload.STREAM_CODEC, PetOxygenPayload::handle);

        // client → server
        r.playToServer(BuyRequestPayload.TYPE, BuyRequestPayload.STREAM_CODEC, BuyRequestPayload::handle);
        r.playToServer(TradeOfferPayload.TYPE, TradeOfferPayload.STREAM_CODEC, TradeOfferPayload::handle);
        r.playToServer(TradeRequestPayload.TYPE, TradeRequestPayload.STREAM_CODEC, TradeRequestPayload::handle);
        r.playToServer(MachineValuePayload.TYPE, MachineValuePayload.STREAM_CODEC, MachineValuePayload::handle);
        r.playToServer(OxygenReportRequestPayload.TYPE, OxygenReportRequestPayload.STREAM_CODEC, OxygenReportRequestPayload::handle);
    }
}
