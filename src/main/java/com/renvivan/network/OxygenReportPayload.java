/*
 * Carries an oxygen report for the air system at a block position to the client. The report is a
 * list of labelled lines, each with a value and a colour, plus a refresh flag. The whole payload
 * is handed to ClientHooks.showOxygenReport for display.
 */
package com.renvivan.network;

import com.renvivan.RenviVan;
import com.renvivan.client.ClientHooks;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Server → client: oxygen report lines for an air system at a position. */
public record OxygenReportPayload(BlockPos pos,
                                  List<Line> lines,
                                  boolean refresh) implements CustomPacketPayload {

    /**
     * The colour is sent as a fixed four-byte int, so values with the high byte set do not grow
     * into a five-byte varint.
     */
    public record Line(Component label, Component value, int color) {
        public static final StreamCodec<RegistryFriendlyByteBuf, Line> STREAM_CODEC = StreamCodec.composite(
                ComponentSerialization.STREAM_CODEC, Line::label,
                ComponentSerialization.STREAM_CODEC, Line::value,
                ByteBufCodecs.INT, Line::color,
                Line::new);
    }

    public static final Type<OxygenReportPayload> TYPE = new Type<>(RenviVan.id("oxygen_report"));

    public static final StreamCodec<RegistryFriendlyByteBuf, OxygenReportPayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, OxygenReportPayload::pos,
            Line.STREAM_CODEC.apply(ByteBufCodecs.list(64)), OxygenReportPayload::lines,
            ByteBufCodecs.BOOL, OxygenReportPayload::refresh,
            OxygenReportPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(OxygenReportPayload p, IPayloadContext ctx) {
        ClientHooks.showOxygenReport(p);
    }
}
