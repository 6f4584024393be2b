// Stand-in for net.minecraft.network.protocol.PacketFlow (Minecraft): the direction packets travel in.
package net.minecraft.network.protocol;

public enum PacketFlow {
    SERVERBOUND, CLIENTBOUND;
}
