/*
 * Pushes a machine's status text to a client that has its menu open. The containerId travels with
 * the component. handle writes the status into MachineMenu.clientStatus only when the player's
 * current menu is a MachineMenu with that same id.
 */
package com.renvivan.network;

import com.renvivan.RenviVan;
import com.renvivan.machine.MachineMenu;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Server → client: pushes the status line of an open machine. */
public record MachineStatusPayload(int containerId, Component status) implements CustomPacketPayload {

    public static final Type<MachineStatusPayload> TYPE = new Type<>(RenviVan.id("machine_status"));

    public static final StreamCodec<RegistryFriendlyByteBuf, MachineStatusPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, MachineStatusPayload::containerId,
            ComponentSerialization.STREAM_CODEC, MachineStatusPayload::status,
            MachineStatusPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(MachineStatusPayload p, IPayloadContext ctx) {
        // A status sent for a menu that has since closed or been replaced carries an old id, so it
        // is dropped instead of landing on a different screen.
        if (ctx.player().containerMenu instanceof MachineMenu menu && menu.containerId == p.containerId) {
            menu.clientStatus = p.status;
        }
    }
}
