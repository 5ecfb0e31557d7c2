/* Stand-in for brigadier (written from the mod's callers): marks a kind of command error. */
package com.mojang.brigadier.exceptions;

public interface CommandExceptionType {
}
