// Stand-in for org.lwjgl.glfw.GLFW (LWJGL library): the key codes the client uses.
package org.lwjgl.glfw;

public final class GLFW {
    public static final int GLFW_KEY_ESCAPE = 256;

    private GLFW() {}
}
