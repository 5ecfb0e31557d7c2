/* Stand-in for the host's EntityArgument: a plain replacement written from the mod's callers. */
package net.minecraft.commands.arguments;

public class EntityArgument {
}
