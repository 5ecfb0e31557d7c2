/* Stand-in for the host's SimpleCommandExceptionType: a plain replacement written from the mod's callers. */
package com.mojang.brigadier.exceptions;

public class SimpleCommandExceptionType {
}
