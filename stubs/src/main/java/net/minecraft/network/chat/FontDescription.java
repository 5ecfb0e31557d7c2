/* Stand-in for the host (Minecraft): which font a piece of text uses, written from the mod's callers. */
package net.minecraft.network.chat;

import net.minecraft.resources.Identifier;

public interface FontDescription {
    /** A font defined by a resource-pack font file. */
    record Resource(Identifier id) implements FontDescription {
    }
}
