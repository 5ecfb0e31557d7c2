/* Stand-in for the host's (Minecraft) RenderTypes, written from the mod's callers. */
package net.minecraft.client.renderer.rendertype;

public final class RenderTypes {
    private static final RenderType LINES = new RenderType("lines");

    private RenderTypes() {}

    public static RenderType lines() { return LINES; }
}
