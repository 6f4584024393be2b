/*
 * Lets a client ask the server for an oxygen report at a block position. handle accepts the
 * request only from a server player who is within range of a loaded position holding an
 * OxygenVentBlockEntity. It then builds the report from that vent and sends it back as an
 * OxygenReportPayload with refresh set.
 */
package com.renvivan.network;

import com.renvivan.RenviVan;
import com.renvivan.oxygen.OxygenReport;
import com.renvivan.oxygen.OxygenVentBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client → server: requests an oxygen report for an air system. The server
 *  resolves the vent by BlockPos (sanity-checked for proximity) and answers
 *  with an authoritative snapshot — the client sends no machine data. */
public record OxygenReportRequestPayload(BlockPos pos) implements CustomPacketPayload {

    public static final Type<OxygenReportRequestPayload> TYPE = new Type<>(RenviVan.id("oxygen_report_request"));

    public static final StreamCodec<RegistryFriendlyByteBuf, OxygenReportRequestPayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, OxygenReportRequestPayload::pos,
            OxygenReportRequestPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(OxygenReportRequestPayload p, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer sp)) return;
        // distanceToSqr returns the squared distance, so the limit of 256 is 16 squared. A vent 20
        // blocks away gives 400 and is refused.
        if (sp.distanceToSqr(p.pos.getCenter()) > 256) return;   // 16 blocks anti-spoof
        // Positions that are not loaded are dropped before the block entity lookup below.
        if (!sp.level().isLoaded(p.pos)) return;
        if (sp.level().getBlockEntity(p.pos) instanceof OxygenVentBlockEntity vent) {
            ModNetwork.send(sp,
                    new OxygenReportPayload(p.pos, OxygenReport.build(vent), true));
        }
    }
}
