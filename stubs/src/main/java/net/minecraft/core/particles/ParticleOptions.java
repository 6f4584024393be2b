// Stand-in for net.minecraft.core.particles.ParticleOptions (Minecraft): a particle kind with its parameters.
package net.minecraft.core.particles;

public interface ParticleOptions {
}
