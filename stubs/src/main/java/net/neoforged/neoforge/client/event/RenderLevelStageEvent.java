// Stand-in for net.neoforged.neoforge.client.event.RenderLevelStageEvent (NeoForge): game-bus event at each stage of world rendering.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.Camera;
import net.neoforged.bus.api.Event;
import org.joml.Matrix4f;

public class RenderLevelStageEvent extends Event {
    private final Stage stage;
    private final Camera camera;
    private final Matrix4f modelViewMatrix;

    public RenderLevelStageEvent(Stage stage, Camera camera, Matrix4f modelViewMatrix) {
        this.stage = stage;
        this.camera = camera;
        this.modelViewMatrix = modelViewMatrix;
    }

    public Stage getStage() { return stage; }

    public Camera getCamera() { return camera; }

    public Matrix4f getModelViewMatrix() { return modelViewMatrix; }

    /**
     * This stub has a single stage, while NeoForge defines a stage for each step of world
     * rendering.
     */
    public enum Stage { AFTER_TRANSLUCENT_BLOCKS }
}
