/*
 * Carries a player's wallet from server to client. The balance, lifetime total and currency symbol
 * travel as two variable-length longs and a UTF-8 string. handle copies them into the static
 * ClientState cache and sets balanceKnown, so client code can tell a real zero balance apart from
 * no sync having arrived yet.
 */
package com.renvivan.network;

import com.renvivan.RenviVan;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Server → client: current player wallet. */
public record BalanceSyncPayload(long balance, long lifetime, String currency) implements CustomPacketPayload {

    public static final Type<BalanceSyncPayload> TYPE = new Type<>(RenviVan.id("balance"));

    /**
     * The order of fields in the codec fixes the wire layout, so the sender and the receiver must
     * use this same order.
     */
    public static final StreamCodec<ByteBuf, BalanceSyncPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_LONG, BalanceSyncPayload::balance,
            ByteBufCodecs.VAR_LONG, BalanceSyncPayload::lifetime,
            ByteBufCodecs.STRING_UTF8, BalanceSyncPayload::currency,
            BalanceSyncPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(BalanceSyncPayload p, IPayloadContext ctx) {
        ClientState.balance = p.balance;
        ClientState.lifetime = p.lifetime;
        ClientState.currency = p.currency;
        ClientState.balanceKnown = true;
    }
}
