package dev.meltevel.corerpg.quests.registry;

import java.util.function.Supplier;

import net.minecraft.core.Registry;

/** Registers an entry in the given registry and returns a supplier for it. */
public interface RegistryHelper {
	<R, T extends R> Supplier<T> register(Registry<R> registry, String name, Supplier<T> factory);
}
