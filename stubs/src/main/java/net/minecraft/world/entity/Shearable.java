// Stand-in for net.minecraft.world.entity.Shearable (Minecraft): an entity that can be sheared.
package net.minecraft.world.entity;

import net.minecraft.sounds.SoundSource;

public interface Shearable {
    void shear(SoundSource source);

    boolean readyForShearing();
}
