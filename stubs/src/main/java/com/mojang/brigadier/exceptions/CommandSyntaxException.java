/* Stand-in for the host's CommandSyntaxException: a plain replacement written from the mod's callers. */
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException {
}
