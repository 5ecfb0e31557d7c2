/* Stand-in for brigadier (written from the mod's callers): the node whose children complete the text at a cursor. */
package com.mojang.brigadier.context;

import com.mojang.brigadier.tree.CommandNode;

public record SuggestionContext<S>(CommandNode<S> parent, int startPos) {
}
