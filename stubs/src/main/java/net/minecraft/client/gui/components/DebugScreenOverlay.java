// Stand-in for net.minecraft.client.gui.components.DebugScreenOverlay (Minecraft): whether the F3 screen is shown.
package net.minecraft.client.gui.components;

public class DebugScreenOverlay {
    private boolean shown;

    public boolean showDebugScreen() { return shown; }
}
