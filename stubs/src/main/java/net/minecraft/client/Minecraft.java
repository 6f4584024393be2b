// Stand-in for net.minecraft.client.Minecraft (Minecraft): the client: local player and level, open screen, HUD layers, input and frames drawn into an image.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import java.awt.image.BufferedImage;
import java.util.HashSet;
import java.util.Set;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.gui.components.DebugScreenOverlay;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderBuffers;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;
import org.jetbrains.annotations.Nullable;

/**
 * Unlike the real client, which renders with OpenGL and ticks the whole game, this stub only ticks
 * the open screen and draws the GUI into a BufferedImage, with input arriving through keyPress,
 * charTyped and mouseClick calls.
 */
public class Minecraft {
    private static Minecraft instance;

    public final Font font = new Font();
    public final Options options = new Options();
    public final LayeredDraw gui = new LayeredDraw();
    @Nullable
    public Screen screen;
    @Nullable
    public ClientLevel level;
    @Nullable
    public LocalPlayer player;
    @Nullable
    public MultiPlayerGameMode gameMode;
    private final Window window;
    private final DebugScreenOverlay debugOverlay = new DebugScreenOverlay();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final Set<Integer> keysDown = new HashSet<>();

    public Minecraft(int guiWidth, int guiHeight) {
        window = new Window(guiWidth, guiHeight);
        gui.order.add(VanillaGuiLayers.AIR_LEVEL);
        instance = this;
    }

    public static Minecraft getInstance() { return instance; }

    public DebugScreenOverlay getDebugOverlay() { return debugOverlay; }

    public RenderBuffers renderBuffers() { return renderBuffers; }

    /** Closes the open screen (removed) and opens the new one sized to the window. */
    public void setScreen(@Nullable Screen next) {
        if (screen != null && screen != next) screen.removed();
        screen = next;
        if (next != null) next.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    public void tick() {
        // Only the open screen is ticked here; no level, player or other game state moves on.
        if (screen != null) screen.tick();
    }

    /** Draws the HUD layers, then the open screen over them, then any deferred tooltip, into a new image. */
    public BufferedImage renderFrame(int mouseX, int mouseY, float partialTick) {
        BufferedImage image = new BufferedImage(window.getGuiScaledWidth(), window.getGuiScaledHeight(), BufferedImage.TYPE_INT_ARGB);
        GuiGraphics g = new GuiGraphics(font, image);
        gui.render(g, runsNormally -> partialTick);
        if (screen != null) screen.render(g, mouseX, mouseY, partialTick);
        g.flush();
        return image;
    }

    public boolean isKeyDown(int key) { return keysDown.contains(key); }

    public void keyPress(int key) {
        keysDown.add(key);
        // The scan code is always 0 and the modifiers carry only the shift bit, whereas the real
        // keyboard handler passes GLFW's scan code and all modifier bits.
        if (screen != null) screen.keyPressed(key, 0, Screen.hasShiftDown() ? 1 : 0);
    }

    public void keyRelease(int key) { keysDown.remove(key); }

    public void charTyped(char c) {
        if (screen != null) screen.charTyped(c, Screen.hasShiftDown() ? 1 : 0);
    }

    public void mouseClick(double x, double y, int button) {
        if (screen != null) screen.mouseClicked(x, y, button);
    }

    /** Leaves the world: posts LoggingOut, closes the screen and drops the level, player and game mode. */
    public void disconnect() {
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(player));
        setScreen(null);
        level = null;
        player = null;
        gameMode = null;
    }
}
