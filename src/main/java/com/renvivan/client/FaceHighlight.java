/*
 * Keeps one block's six faces lit in the world for a short, renewable time, using state held in
 * static fields. A screen calls show every frame with per-face colours and a hovered face, and
 * each call pushes the deadline 250 ms ahead. linger stretches the deadline to four seconds when
 * the screen closes. onRenderLevel draws the faces while the deadline holds and forgets the block
 * once it passes. Drawing takes two passes: depth-tested quads for all six faces, then the hovered
 * face alone with no depth test.
 */
package com.renvivan.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Matrix4fStack;

/**
 * Highlights a block's six faces in-world — colour-coded to match the screen
 * buttons — while a conveyor screen is open.
 *
 * Hovering a button lights its face brightly and the others faintly (and,
 * through walls, the selected one) so its location reads at a glance. Moving to
 * another block re-targets at once, but leaving the button screen keeps the
 * highlight lit for a few seconds before it times out.
 */
public final class FaceHighlight {

    /** How long the highlight survives after you leave the button screen. */
    private static final long LINGER_MS = 4000;

    /** Depth-tested faces, nudged toward the camera. */
    private static final RenderType FACES = RenderType.create(
            "renvivan_face_highlight", DefaultVertexFormat.POSITION_COLOR,
            VertexFormat.Mode.QUADS, 1536, false, true,
            RenderType.CompositeState.builder()
                    .setShaderState(RenderStateShard.POSITION_COLOR_SHADER)
                    .setTransparencyState(RenderStateShard.TRANSLUCENT_TRANSPARENCY)
                    .setCullState(RenderStateShard.NO_CULL)
                    .setWriteMaskState(RenderStateShard.COLOR_WRITE)
                    .setLayeringState(RenderStateShard.VIEW_OFFSET_Z_LAYERING)
                    .createCompositeState(false));

    /** Through walls — only ever the single selected face. */
    private static final RenderType THROUGH = RenderType.create(
            "renvivan_face_highlight_through", DefaultVertexFormat.POSITION_COLOR,
            VertexFormat.Mode.QUADS, 256, false, true,
            RenderType.CompositeState.builder()
                    .setShaderState(RenderStateShard.POSITION_COLOR_SHADER)
                    .setTransparencyState(RenderStateShard.TRANSLUCENT_TRANSPARENCY)
                    .setCullState(RenderStateShard.NO_CULL)
                    .setDepthTestState(RenderStateShard.NO_DEPTH_TEST)
                    .setWriteMaskState(RenderStateShard.COLOR_WRITE)
                    .createCompositeState(false));

    /**
     * Null means nothing is lit; show sets it, and it is cleared only when rendering finds the
     * deadline has passed.
     */
    @Nullable
    private static BlockPos pos;
    /**
     * Indexed by Direction's 3D data value (0 down, 1 up, 2 north, 3 south, 4 west, 5 east), the
     * same index that hovered uses.
     */
    private static final int[] colors = new int[6];
    /** The brightly lit face (0-5), or -1 for "all, gently". */
    private static int hovered = -1;
    /**
     * Wall-clock deadline in milliseconds; nothing is drawn after it.
     */
    private static long until;

    private FaceHighlight() {}

    /** Lights (or re-targets) a block the open screen is configuring. */
    public static void show(BlockPos at, int[] faceColors, int hoveredFace) {
        pos = at;
        // Copies the caller's array, so later changes to it have no effect; faceColors must hold
        // at least six entries or arraycopy throws.
        System.arraycopy(faceColors, 0, colors, 0, 6);
        hovered = hoveredFace;
        // Kept alive by the screen's per-frame calls; lapses shortly after they stop.
        until = System.currentTimeMillis() + 250;
    }

    /** The screen closed — keep the current faces lit, all alike, for a while. */
    public static void linger() {
        hovered = -1;
        // With no block set there is nothing to keep, so the deadline is left alone.
        if (pos != null) until = System.currentTimeMillis() + LINGER_MS;
    }

    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Drawn after translucent blocks, so the quads blend over what the translucent pass has
        // already drawn.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        if (pos == null) return;
        // Expiry is checked here, at draw time, so a stale block is dropped on the first frame
        // after its deadline.
        if (System.currentTimeMillis() > until) { pos = null; return; }

        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) return;
        // Beyond 48 blocks (2304 squared) nothing is drawn, but the deadline keeps running.
        if (mc.player.distanceToSqr(pos.getCenter()) > 48 * 48) return;

        Vec3 cam = event.getCamera().getPosition();

        // Load the event's model-view matrix onto the RenderSystem stack for this pass.
        Matrix4fStack view = RenderSystem.getModelViewStack();
        // Pushed here and popped at the end, so the global model-view stack is restored for later
        // rendering; applyModelViewMatrix uploads each change.
        view.pushMatrix();
        view.identity();
        view.mul(event.getModelViewMatrix());
        RenderSystem.applyModelViewMatrix();

        PoseStack pose = new PoseStack();
        pose.pushPose();
        // Vertices are given relative to the camera, so the block's corner is moved by its offset
        // from the camera; quad then works in 0..1 block units.
        pose.translate(pos.getX() - cam.x, pos.getY() - cam.y, pos.getZ() - cam.z);
        Matrix4f m = pose.last().pose();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();

        VertexConsumer faces = buffers.getBuffer(FACES);
        for (Direction d : Direction.values()) {
            int i = d.get3DDataValue();
            // With no button hovered every face gets alpha 112; otherwise the hovered face gets
            // 200 and the others 56.
            int alpha = hovered < 0 ? 112 : (i == hovered ? 200 : 56);
            quad(faces, m, d, 0.004f, colors[i], alpha);
        }
        // The depth-tested batch is flushed first, so the through-wall pass draws over it.
        buffers.endBatch(FACES);

        // Through walls, only while a button is hovered and only the one face.
        if (hovered >= 0) {
            VertexConsumer through = buffers.getBuffer(THROUGH);
            // Alpha 96 through walls, dimmer than the 200 the same face gets where it is visible.
            quad(through, m, Direction.from3DDataValue(hovered), 0.004f, colors[hovered], 96);
            buffers.endBatch(THROUGH);
        }

        pose.popPose();
        view.popMatrix();
        RenderSystem.applyModelViewMatrix();
    }

    private static void quad(VertexConsumer vc, Matrix4f m, Direction d,
                             float e, int rgb, int alpha) {
        // The top byte of rgb is ignored; opacity comes only from alpha.
        int r = (rgb >> 16) & 0xFF;
        int g = (rgb >> 8) & 0xFF;
        int b = rgb & 0xFF;
        // Each face sits e outside the block (0.004 here), so it lies at -0.004 or 1.004 on its
        // axis rather than exactly on the block's own surface.
        float lo = -e, hi = 1 + e;
        float[][] v = switch (d) {
            case DOWN -> new float[][] {{0, lo, 0}, {1, lo, 0}, {1, lo, 1}, {0, lo, 1}};
            case UP -> new float[][] {{0, hi, 0}, {0, hi, 1}, {1, hi, 1}, {1, hi, 0}};
            case NORTH -> new float[][] {{0, 0, lo}, {0, 1, lo}, {1, 1, lo}, {1, 0, lo}};
            case SOUTH -> new float[][] {{0, 0, hi}, {1, 0, hi}, {1, 1, hi}, {0, 1, hi}};
            case WEST -> new float[][] {{lo, 0, 0}, {lo, 0, 1}, {lo, 1, 1}, {lo, 1, 0}};
            case EAST -> new float[][] {{hi, 0, 0}, {hi, 1, 0}, {hi, 1, 1}, {hi, 0, 1}};
        };
        // Culling is off, so each face shows from both sides whatever its vertex winding.
        for (float[] p : v) vc.addVertex(m, p[0], p[1], p[2]).setColor(r, g, b, alpha);
    }
}
