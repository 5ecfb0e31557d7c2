/* Stand-in for the host's (Minecraft) WindowRenderState, written from the mod's callers. */
package net.minecraft.client.renderer.state;

public class WindowRenderState {
    public float appropriateLineWidth = 2.5F;
}
