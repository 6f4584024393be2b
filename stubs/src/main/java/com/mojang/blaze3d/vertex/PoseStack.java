// Stand-in for com.mojang.blaze3d.vertex.PoseStack (Mojang library): a stack of pose matrices.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() { stack.push(new Pose(new Matrix4f())); }

    public void pushPose() { stack.push(new Pose(new Matrix4f(last().pose))); }

    public void popPose() { stack.pop(); }

    public Pose last() { return stack.peek(); }

    public void translate(double x, double y, double z) { last().pose.translate((float) x, (float) y, (float) z); }

    public void mulPose(Quaternionf q) { last().pose.rotate(q); }

    /**
     * Holds only the position matrix here; Minecraft's Pose also keeps a normal matrix.
     */
    public static final class Pose {
        final Matrix4f pose;

        Pose(Matrix4f pose) { this.pose = pose; }

        public Matrix4f pose() { return pose; }
    }
}
