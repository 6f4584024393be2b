// Stand-in for net.neoforged.neoforge.network.PacketDistributor (NeoForge): sends payloads between the server and the client of this process.
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import org.jetbrains.annotations.Nullable;

public final class PacketDistributor {
    private PacketDistributor() {}

    /** Set by the host while a client runs in this process: its player on the server, and its own client-side player. */
    @Nullable public static ServerPlayer localServerPlayer;
    @Nullable public static Player localClientPlayer;

    /** Delivers to the player's client; a player without a client (mock, fake, test) receives nothing. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        Player client = localClientPlayer;
        if (player != localServerPlayer || client == null) return;
        deliver(PayloadRegistrar.TO_CLIENT.get(payload.type().id()), payload, client);
    }

    /** Delivers a client's payload to the server, with the client's server player as the sender. */
    public static void sendToServer(CustomPacketPayload payload) {
        ServerPlayer sender = localServerPlayer;
        if (sender == null) return;
        deliver(PayloadRegistrar.TO_SERVER.get(payload.type().id()), payload, sender);
    }

    /** Encodes and decodes the payload as the wire would, then runs the receiving side's handler. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void deliver(@Nullable PayloadRegistrar.Registration<?> reg, CustomPacketPayload payload, Player receiver) {
        if (reg == null) throw new IllegalStateException("Unregistered payload " + payload.type().id());
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), receiver.level().registryAccess());
        StreamCodec codec = reg.codec();
        codec.encode(buf, payload);
        Object copy = codec.decode(buf);
        IPayloadContext ctx = () -> receiver;
        ((PayloadRegistrar.Registration) reg).handler().handle(copy, ctx);
    }
}
