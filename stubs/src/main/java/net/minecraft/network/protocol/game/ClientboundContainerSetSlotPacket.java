// Stand-in for net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket (Minecraft): one changed slot (-1: the carried stack) of an open menu.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.item.ItemStack;

public record ClientboundContainerSetSlotPacket(int containerId, int slot, ItemStack item) implements Packet<ClientGamePacketListener> {
    @Override public void handle(ClientGamePacketListener listener) { listener.handleContainerSetSlot(this); }
}
