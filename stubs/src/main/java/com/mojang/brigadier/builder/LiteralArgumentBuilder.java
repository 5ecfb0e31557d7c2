/* Stand-in for the host's LiteralArgumentBuilder: a plain replacement written from the mod's callers. */
package com.mojang.brigadier.builder;

public class LiteralArgumentBuilder<A> {
}
