/* Stand-in for brigadier (written from the mod's callers): a text that can be shown to the user. */
package com.mojang.brigadier;

public interface Message {
    String getString();
}
