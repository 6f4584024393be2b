// Stand-in for net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket (Minecraft): particles for a client to show.
package net.minecraft.network.protocol.game;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.protocol.Packet;

/**
 * A record here, where Minecraft's packet is a class with getters.
 */
public record ClientboundLevelParticlesPacket(ParticleOptions particle, boolean longDistance, double x, double y, double z,
                                              float dx, float dy, float dz, float speed, int count) implements Packet<ClientGamePacketListener> {
    @Override public void handle(ClientGamePacketListener listener) { listener.handleParticleEvent(this); }
}
