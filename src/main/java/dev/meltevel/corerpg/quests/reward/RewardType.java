/*
 * Pairs a reward id with the factory that builds fresh Reward instances and with a lazily built
 * icon, and derives the JSON type string and the translation key from the id.
 */
package dev.meltevel.corerpg.quests.reward;

import dev.meltevel.corerpg.quests.book.Icon;

import java.util.function.Supplier;

import net.minecraft.resources.Identifier;

/** Id-keyed descriptor of a registered reward. Payloads are defined by the concrete reward classes. */
public final class RewardType<T extends Reward> {
	private final Identifier id;
	private final Supplier<T> factory;
	private final Supplier<Icon> icon;
	private Icon cachedIcon;

	public RewardType(Identifier id, Supplier<T> factory, Supplier<Icon> icon) {
		this.id = id;
		this.factory = factory;
		this.icon = icon;
	}

	public Identifier id() {
		return id;
	}

	/** The serialised form, abbreviated for the built-in {@code corerpg_quests} namespace. */
	public String shortId() {
		// For example, corerpg_quests:xp gives xp, while othermod:foo stays othermod:foo.
		return id.getNamespace().equals("corerpg_quests") ? id.getPath() : id.toString();
	}

	public T create() {
		return factory.get();
	}

	public Icon icon() {
		// The supplier runs on first use only; a null result is not cached, so the supplier runs
		// again on the next call.
		if (cachedIcon == null) {
			cachedIcon = icon.get();
		}

		return cachedIcon;
	}

	public String translationKey() {
		return "corerpg_quests.reward_type." + id.getNamespace() + "." + id.getPath();
	}
}
