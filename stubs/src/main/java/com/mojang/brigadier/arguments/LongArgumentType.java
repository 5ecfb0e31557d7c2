/* Stand-in for the host's LongArgumentType: a plain replacement written from the mod's callers. */
package com.mojang.brigadier.arguments;

public class LongArgumentType {
}
