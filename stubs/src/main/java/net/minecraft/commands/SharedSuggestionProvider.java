/* Stand-in for the host's SharedSuggestionProvider: a plain replacement written from the mod's callers. */
package net.minecraft.commands;

public class SharedSuggestionProvider {
}
