/* Stand-in for the host's CommandContext: a plain replacement written from the mod's callers. */
package com.mojang.brigadier.context;

public class CommandContext<A> {
}
