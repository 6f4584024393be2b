// Stand-in for net.minecraft.world.level.material.FluidState (Minecraft): the fluid held in a block position.
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;

public final class FluidState {
    private final Fluid type;

    FluidState(Fluid type) { this.type = type; }

    public boolean isEmpty() { return type == Fluids.EMPTY; }

    public boolean is(TagKey<Fluid> tag) { return type.builtInRegistryHolder().is(tag); }
}
