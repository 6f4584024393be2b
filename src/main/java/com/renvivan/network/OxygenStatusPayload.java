/*
 * Sends the oxygen-system flags and the emergency countdown from server to client. handle copies
 * all four into ClientState, where they stay until the next status packet or a reset.
 */
package com.renvivan.network;

import com.renvivan.RenviVan;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Server → client: oxygen-system flags for the client state. */
public record OxygenStatusPayload(boolean oxygenMode, boolean pressurized, boolean breathable,
                                  int emergencySeconds) implements CustomPacketPayload {

    public static final Type<OxygenStatusPayload> TYPE = new Type<>(RenviVan.id("oxygen_status"));

    /**
     * The payload is three single-byte booleans followed by a varint for the seconds. The codec
     * order must match the order of the record's constructor parameters.
     */
    public static final StreamCodec<ByteBuf, OxygenStatusPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, OxygenStatusPayload::oxygenMode,
            ByteBufCodecs.BOOL, OxygenStatusPayload::pressurized,
            ByteBufCodecs.BOOL, OxygenStatusPayload::breathable,
            ByteBufCodecs.VAR_INT, OxygenStatusPayload::emergencySeconds,
            OxygenStatusPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * All four fields are replaced on every packet, and none is kept from an earlier one.
     */
    public static void handle(OxygenStatusPayload p, IPayloadContext ctx) {
        ClientState.oxygenMode = p.oxygenMode;
        ClientState.pressurized = p.pressurized;
        ClientState.breathable = p.breathable;
        ClientState.emergencySeconds = p.emergencySeconds;
    }
}
