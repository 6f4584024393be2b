/*
 * Renders the item a glass conveyor reports through shownItem. The item follows a two-segment
 * straight path from the centre of its entry face, through a point 0.32 up in the block, to the
 * centre of its exit face. Its place on that path comes from the block entity's renderProgress.
 */
package com.renvivan.client;

import com.renvivan.machine.GlassConveyorBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * Draws the item riding a conveyor, moving from its entry side through the
 * middle of the block to its exit side while spinning slowly.
 */
public class GlassConveyorRenderer implements BlockEntityRenderer<GlassConveyorBlockEntity> {

    /** Height of the item's path within the block. */
    private static final double MIDDLE = 0.32;

    private final ItemRenderer items;

    public GlassConveyorRenderer(BlockEntityRendererProvider.Context ctx) {
        this.items = ctx.getItemRenderer();
    }

    @Override
    public void render(GlassConveyorBlockEntity be, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light, int overlay) {
        ItemStack stack = be.shownItem();
        // Nothing is drawn for an empty stack or for a block entity that is not in a level.
        if (stack.isEmpty() || be.getLevel() == null) return;

        Direction from = be.shownFrom();
        Direction to = be.shownTo();
        Vec3 middle = new Vec3(0.5, MIDDLE, 0.5);
        Vec3 a = point(from, middle);
        Vec3 b = point(to, middle);

        // Linear through the middle: entry side to centre over the first half,
        // then centre to exit side.
        float t = be.renderProgress(partialTick);
        // For example, t = 0.25 lands halfway from the entry point to the middle, and t = 0.75
        // lands halfway from the middle to the exit.
        Vec3 p = t < 0.5f ? a.lerp(middle, t * 2) : middle.lerp(b, t * 2 - 1);

        pose.pushPose();
        pose.translate(p.x, p.y, p.z);
        long time = be.getLevel().getGameTime();
        // The item turns four degrees per tick, a full turn every 90 ticks. The game time wraps
        // every 360 ticks, which is 1440 degrees, a whole number of turns, so the spin never
        // jumps.
        pose.mulPose(Axis.YP.rotationDegrees((time % 360 + partialTick) * 4));
        items.renderStatic(stack, ItemDisplayContext.GROUND, light, overlay,
                pose, buffers, be.getLevel(), (int) be.getBlockPos().asLong());
        pose.popPose();
    }

    /** A side centre's position within the block. */
    private static Vec3 point(Direction d, Vec3 middle) {
        // The point lies 0.45 from the middle along the face's normal: north gives (0.5, 0.32,
        // 0.05) and up gives (0.5, 0.77, 0.5).
        return middle.add(d.getStepX() * 0.45, d.getStepY() * 0.45, d.getStepZ() * 0.45);
    }
}
