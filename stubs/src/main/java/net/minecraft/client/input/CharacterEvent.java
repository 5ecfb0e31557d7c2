/* Stand-in for the host's CharacterEvent: a plain replacement written from the mod's callers. */
package net.minecraft.client.input;

public class CharacterEvent {
}
