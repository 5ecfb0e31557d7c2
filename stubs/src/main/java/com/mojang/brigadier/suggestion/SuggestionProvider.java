/* Stand-in for the host's SuggestionProvider: a plain replacement written from the mod's callers. */
package com.mojang.brigadier.suggestion;

public class SuggestionProvider<A> {
}
