// Stand-in for net.minecraft.network.protocol.Packet (Minecraft): a message handled by a listener of its side.
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

public interface Packet<T extends PacketListener> {
    void handle(T listener);
}
