// Stand-in for net.minecraft.network.protocol.game.ClientboundContainerSetContentPacket (Minecraft): every slot of an open menu, to its client.
package net.minecraft.network.protocol.game;

import java.util.List;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.item.ItemStack;

public record ClientboundContainerSetContentPacket(int containerId, List<ItemStack> items, ItemStack carriedItem, int[] data)
        implements Packet<ClientGamePacketListener> {
    @Override public void handle(ClientGamePacketListener listener) { listener.handleContainerContent(this); }
}
