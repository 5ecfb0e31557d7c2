/* Stand-in for the host's StringArgumentType: a plain replacement written from the mod's callers. */
package com.mojang.brigadier.arguments;

public class StringArgumentType {
}
