/* Stand-in for the host's (Minecraft) NarrationElementOutput, written from the mod's callers. The stand-in has no narrator. */
package net.minecraft.client.gui.narration;

public interface NarrationElementOutput {
}
