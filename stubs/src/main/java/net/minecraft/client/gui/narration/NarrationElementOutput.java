/* Stand-in for the host's NarrationElementOutput: a plain replacement written from the mod's callers. */
package net.minecraft.client.gui.narration;

public class NarrationElementOutput {
}
