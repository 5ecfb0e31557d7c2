/* Stand-in for the host's (Minecraft) LevelRenderState, written from the mod's callers. */
package net.minecraft.client.renderer.state;

public class LevelRenderState {
    public final CameraRenderState cameraRenderState = new CameraRenderState();
}
