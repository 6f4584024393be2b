// Stand-in for net.minecraft.network.PacketListener (Minecraft): the receiving end of a connection.
package net.minecraft.network;


public interface PacketListener {
}
