/* Stand-in for the host's (Minecraft) GameRenderState, written from the mod's callers. */
package net.minecraft.client.renderer.state;

public class GameRenderState {
    public final WindowRenderState windowRenderState = new WindowRenderState();
}
