// Stand-in for net.minecraft.network.Connection (Minecraft): a netty handler carrying packets between a server and a client.
package net.minecraft.network;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import java.util.HashSet;
import java.util.Set;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;

public class Connection extends SimpleChannelInboundHandler<Packet<?>> {
    private final PacketFlow receiving;
    /** Payload channels the other side registered; a client that negotiated none receives no payloads. */
    public final Set<ResourceLocation> channels = new HashSet<>();
    @Nullable private Channel channel;
    @Nullable private PacketListener listener;

    public Connection(PacketFlow receiving) {
        this.receiving = receiving;
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        super.channelActive(ctx);
        channel = ctx.channel();
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) {
        channel = null;
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected void channelRead0(ChannelHandlerContext ctx, Packet<?> packet) {
        if (listener != null) ((Packet) packet).handle(listener);
    }

    public void setListener(PacketListener listener) { this.listener = listener; }
    public boolean isConnected() { return channel != null && channel.isOpen(); }

    /**
     * Drops the packet while unconnected, unlike Minecraft, which queues it and sends it once the
     * channel is open.
     */
    public void send(Packet<?> packet) {
        if (isConnected()) channel.writeAndFlush(packet);
    }
}
