/* Stand-in for the host's LiteralCommandNode: a plain replacement written from the mod's callers. */
package com.mojang.brigadier.tree;

public class LiteralCommandNode<A> {
}
