/* Stand-in for the host's (Minecraft) RenderType, written from the mod's callers. Only a name. */
package net.minecraft.client.renderer.rendertype;

public record RenderType(String name) {
}
