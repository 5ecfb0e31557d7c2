/* Stand-in for the host's (Minecraft) CharacterEvent, written from the mod's callers. */
package net.minecraft.client.input;

/** One typed character (a Unicode code point). */
public record CharacterEvent(int codepoint) {
}
