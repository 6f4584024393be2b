// Stand-in for net.minecraft.world.level.block.RenderShape (Minecraft): how a block is drawn (not at all, by its block entity renderer, or as a model).
package net.minecraft.world.level.block;

public enum RenderShape {
    INVISIBLE, ENTITYBLOCK_ANIMATED, MODEL
}
