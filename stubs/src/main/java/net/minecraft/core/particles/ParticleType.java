// Stand-in for net.minecraft.core.particles.ParticleType (Minecraft): a registered kind of particle.
package net.minecraft.core.particles;

public class ParticleType<T extends ParticleOptions> {
    protected ParticleType(boolean overrideLimiter) {}
}
