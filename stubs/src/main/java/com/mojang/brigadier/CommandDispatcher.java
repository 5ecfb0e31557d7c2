/* Stand-in for the host's CommandDispatcher: a plain replacement written from the mod's callers. */
package com.mojang.brigadier;

public class CommandDispatcher<A> {
}
