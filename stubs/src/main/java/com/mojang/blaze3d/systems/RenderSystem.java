// Stand-in for com.mojang.blaze3d.systems.RenderSystem (Mojang library): the model-view stack and the matrix last applied.
package com.mojang.blaze3d.systems;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;

public final class RenderSystem {
    private static final Matrix4fStack MODEL_VIEW = new Matrix4fStack(16);
    /** The stack top at the last apply. */
    public static final Matrix4f appliedModelView = new Matrix4f();

    private RenderSystem() {}

    public static Matrix4fStack getModelViewStack() { return MODEL_VIEW; }

    public static void applyModelViewMatrix() { appliedModelView.set(MODEL_VIEW); }
}
