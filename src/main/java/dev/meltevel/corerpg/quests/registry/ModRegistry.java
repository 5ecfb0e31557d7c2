/*
 * Registers the mod's two string-valued data components and four items through a caller-supplied
 * RegistryHelper, keeps the returned suppliers in static fields, and describes the single creative
 * tab from them. register must run before any tab method, because those methods call
 * QUEST_BOOK.get() on fields that stay null until then.
 */
package dev.meltevel.corerpg.quests.registry;

import com.mojang.serialization.Codec;

import dev.meltevel.corerpg.quests.CoreQuests;
import dev.meltevel.corerpg.quests.item.LootCrateItem;
import dev.meltevel.corerpg.quests.item.MissingItem;
import dev.meltevel.corerpg.quests.item.QuestBookItem;
import dev.meltevel.corerpg.quests.item.SmartFilterItem;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;

/**
 * The mod's registered contents: items, data components (synced + persistent, attached on the
 * items) and the creative tab.
 */
public final class ModRegistry {
	public static Supplier<DataComponentType<String>> FILTER_COMPONENT;
	public static Supplier<DataComponentType<String>> LOOT_CRATE_COMPONENT;

	/**
	 * Each supplier is assigned by register and is null before it, so an earlier get() throws a
	 * NullPointerException.
	 */
	public static Supplier<Item> QUEST_BOOK;
	public static Supplier<Item> SMART_FILTER;
	public static Supplier<Item> LOOT_CRATE;
	public static Supplier<Item> MISSING_ITEM;

	private ModRegistry() {
	}

	public static void register(RegistryHelper helper) {
		// Both components are declared persistent with Codec.STRING and network-synchronised with
		// ByteBufCodecs.STRING_UTF8, so their string values are saved with the stack and sent to
		// clients.
		FILTER_COMPONENT = helper.register(BuiltInRegistries.DATA_COMPONENT_TYPE, "filter",
				() -> DataComponentType.<String>builder().persistent(Codec.STRING)
						.networkSynchronized(ByteBufCodecs.STRING_UTF8).build());
		LOOT_CRATE_COMPONENT = helper.register(BuiltInRegistries.DATA_COMPONENT_TYPE, "loot_crate",
				() -> DataComponentType.<String>builder().persistent(Codec.STRING)
						.networkSynchronized(ByteBufCodecs.STRING_UTF8).build());

		// Each item's Properties carries a ResourceKey built from the same name it is registered
		// under, so the two strings must be changed together.
		QUEST_BOOK = helper.register(BuiltInRegistries.ITEM, "quest_book",
				() -> new QuestBookItem(properties("quest_book").stacksTo(1).rarity(Rarity.UNCOMMON)));
		SMART_FILTER = helper.register(BuiltInRegistries.ITEM, "smart_filter",
				() -> new SmartFilterItem(properties("smart_filter").stacksTo(16)));
		LOOT_CRATE = helper.register(BuiltInRegistries.ITEM, "loot_crate", () -> new LootCrateItem(properties("loot_crate")));
		MISSING_ITEM = helper.register(BuiltInRegistries.ITEM, "missing_item", () -> new MissingItem(properties("missing_item")));
	}

	private static Item.Properties properties(String name) {
		return new Item.Properties().setId(ResourceKey.create(Registries.ITEM, CoreQuests.id(name)));
	}

	/** The single creative tab. */
	public static Identifier tabId() {
		return CoreQuests.id("main");
	}

	public static Component tabTitle() {
		return Component.translatable("itemGroup.corerpg_quests");
	}

	public static ItemStack tabIcon() {
		return new ItemStack(QUEST_BOOK.get());
	}

	/**
	 * Adds the quest book and the smart filter, then whatever stacks LootCrateItem.addCrates
	 * supplies; MISSING_ITEM is never offered in the tab.
	 */
	public static void forEachTabItem(Consumer<ItemStack> output) {
		output.accept(new ItemStack(QUEST_BOOK.get()));
		output.accept(new ItemStack(SMART_FILTER.get()));
		LootCrateItem.addCrates(output);
	}
}
