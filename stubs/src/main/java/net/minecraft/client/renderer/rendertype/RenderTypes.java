/* Stand-in for the host's RenderTypes: a plain replacement written from the mod's callers. */
package net.minecraft.client.renderer.rendertype;

public class RenderTypes {
}
