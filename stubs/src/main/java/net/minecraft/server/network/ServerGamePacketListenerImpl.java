// Stand-in for net.minecraft.server.network.ServerGamePacketListenerImpl (Minecraft): a joined player's end of its connection.
package net.minecraft.server.network;

import net.minecraft.network.Connection;
import net.minecraft.network.PacketListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl implements PacketListener {
    protected final MinecraftServer server;
    public final Connection connection;
    public ServerPlayer player;

    public ServerGamePacketListenerImpl(MinecraftServer server, Connection connection, ServerPlayer player, CommonListenerCookie cookie) {
        this.server = server;
        this.connection = connection;
        this.player = player;
        player.connection = this;
        connection.setListener(this);
    }

    public void send(Packet<?> packet) {
        connection.send(packet);
    }

    /** Whether the client registered this payload's channel. */
    public boolean hasChannel(CustomPacketPayload payload) {
        return connection.channels.contains(payload.type().id());
    }

    /** Runs the player's own tick, as the server does for each connected client. */
    public void tick() {
        player.doTick();
    }
}
