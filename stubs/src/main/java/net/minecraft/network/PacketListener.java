// Stand-in for net.minecraft.network.PacketListener (Minecraft): the receiving end of a connection.
package net.minecraft.network;

import net.minecraft.network.protocol.PacketFlow;

public interface PacketListener {
    PacketFlow flow();
}
