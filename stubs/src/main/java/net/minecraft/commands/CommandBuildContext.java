/* Stand-in for Minecraft (written from the mod's callers): the registries commands are built against. */
package net.minecraft.commands;

import net.minecraft.core.HolderLookup;

public record CommandBuildContext(HolderLookup.Provider registries) {
}
