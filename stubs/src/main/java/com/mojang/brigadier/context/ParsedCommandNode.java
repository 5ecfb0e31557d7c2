/* Stand-in for brigadier (written from the mod's callers): a node matched during parsing, with its span. */
package com.mojang.brigadier.context;

import com.mojang.brigadier.tree.CommandNode;

public record ParsedCommandNode<S>(CommandNode<S> getNode, StringRange getRange) {
}
