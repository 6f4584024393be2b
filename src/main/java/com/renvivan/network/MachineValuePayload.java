/*
 * Sends a control change from a client's machine screen to the server. handle forwards the control
 * and value to MachineMenu.setValue only when the sender is a server player whose open menu is a
 * MachineMenu with the packet's containerId. What the two numbers mean, and any range checks on
 * them, are left to setValue.
 */
package com.renvivan.network;

import com.renvivan.RenviVan;
import com.renvivan.machine.MachineMenu;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client → server: sets a control value of the open machine. */
public record MachineValuePayload(int containerId, int control, int value) implements CustomPacketPayload {

    public static final Type<MachineValuePayload> TYPE = new Type<>(RenviVan.id("machine_value"));

    public static final StreamCodec<ByteBuf, MachineValuePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, MachineValuePayload::containerId,
            ByteBufCodecs.VAR_INT, MachineValuePayload::control,
            ByteBufCodecs.VAR_INT, MachineValuePayload::value,
            MachineValuePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(MachineValuePayload p, IPayloadContext ctx) {
        // A packet that names a different or stale container id is ignored without any reply to
        // the client.
        if (ctx.player() instanceof ServerPlayer sp && sp.containerMenu instanceof MachineMenu menu
                && menu.containerId == p.containerId) {
            menu.setValue(sp, p.control, p.value);
        }
    }
}
