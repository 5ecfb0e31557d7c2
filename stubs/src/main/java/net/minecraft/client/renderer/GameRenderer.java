/* Stand-in for the host's (Minecraft) GameRenderer, written from the mod's callers. */
package net.minecraft.client.renderer;

import net.minecraft.client.renderer.state.GameRenderState;

public class GameRenderer {
    private final GameRenderState state = new GameRenderState();

    public GameRenderState gameRenderState() { return state; }
}
