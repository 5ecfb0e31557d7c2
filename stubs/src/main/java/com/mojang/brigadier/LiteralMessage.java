/* Stand-in for brigadier (written from the mod's callers): a plain-text Message. */
package com.mojang.brigadier;

public record LiteralMessage(String getString) implements Message {
    @Override public String toString() { return getString; }
}
