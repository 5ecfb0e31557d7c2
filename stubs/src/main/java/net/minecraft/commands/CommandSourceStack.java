/* Stand-in for the host's CommandSourceStack: a plain replacement written from the mod's callers. */
package net.minecraft.commands;

public class CommandSourceStack {
}
