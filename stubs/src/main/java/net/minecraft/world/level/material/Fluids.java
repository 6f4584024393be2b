// Stand-in for net.minecraft.world.level.material.Fluids (Minecraft): the fluid types; the stand-in world holds no liquids, only EMPTY.
package net.minecraft.world.level.material;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

public final class Fluids {
    public static final Fluid EMPTY = Registry.register(BuiltInRegistries.FLUID, "empty", new Fluid());

    private Fluids() {}
}
