/*
 * Builds the JSON object of id suggestions the quest editor uses, with one key per category such
 * as advancement, biome or loot_table mapped to an array of id strings. Each list is gathered into
 * a TreeSet first, so the arrays come out sorted and free of duplicates whatever order the
 * registries give them in.
 */
package dev.meltevel.corerpg.quests.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Collection;
import java.util.TreeSet;
import java.util.stream.Stream;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

/**
 * Collects ids from the live server's registries (advancements, structures,
 * tags, loot tables, …) and the teams' stages for the quest editor.
 */
final class EditorDataBuilder {
	private EditorDataBuilder() {
	}

	static JsonObject build(MinecraftServer server) {
		JsonObject json = new JsonObject();
		TreeSet<String> advancements = new TreeSet<>();

		for (AdvancementHolder holder : server.getAdvancements().getAllAdvancements()) {
			// Advancements whose path starts with recipes/ are left out.
			if (!holder.id().getPath().startsWith("recipes/")) {
				advancements.add(holder.id().toString());
			}
		}

		json.add("advancement", array(advancements));
		// lookupOrThrow fails if the server lacks the registry, which stops the whole build.
		json.add("structure", array(keys(server.registryAccess().lookupOrThrow(Registries.STRUCTURE))));
		json.add("structure_tag", array(tags(server.registryAccess().lookupOrThrow(Registries.STRUCTURE).listTagIds().map(t -> t.location()))));
		json.add("biome", array(keys(server.registryAccess().lookupOrThrow(Registries.BIOME))));
		json.add("biome_tag", array(tags(server.registryAccess().lookupOrThrow(Registries.BIOME).listTagIds().map(t -> t.location()))));

		TreeSet<String> loot = new TreeSet<>();
		// Loot tables come from the reloadable registries, not from registryAccess, so their ids
		// are listed through this separate lookup.
		server.reloadableRegistries().lookup().lookupOrThrow(Registries.LOOT_TABLE).listElementIds().forEach(key -> loot.add(key.identifier().toString()));
		json.add("loot_table", array(loot));

		TreeSet<String> dims = new TreeSet<>();

		// Only the levels this server actually has are listed.
		for (ResourceKey<Level> key : server.levelKeys()) {
			dims.add(key.identifier().toString());
		}

		json.add("dimension", array(dims));
		json.add("stat", array(keys(BuiltInRegistries.CUSTOM_STAT)));
		json.add("item_tag", array(tags(BuiltInRegistries.ITEM.listTagIds().map(t -> t.location()))));
		json.add("block_tag", array(tags(BuiltInRegistries.BLOCK.listTagIds().map(t -> t.location()))));
		json.add("entity_tag", array(tags(BuiltInRegistries.ENTITY_TYPE.listTagIds().map(t -> t.location()))));

		TreeSet<String> stages = new TreeSet<>();
		ServerQuests sq = ServerQuests.getOrNull();

		if (sq != null) {
			// The union of every team's stages; it stays empty when the quest system is not
			// running.
			sq.teams().all().forEach(t -> stages.addAll(t.stages()));
		}

		json.add("stage", array(stages));
		return json;
	}

	/**
	 * Lists registry keys as strings in sorted order, for example "minecraft:plains".
	 */
	private static TreeSet<String> keys(Registry<?> registry) {
		TreeSet<String> set = new TreeSet<>();

		for (Identifier id : registry.keySet()) {
			set.add(id.toString());
		}

		return set;
	}

	/**
	 * Takes a stream of tag ids so each registry can pass its own tag ids in, and the stream is
	 * used up here.
	 */
	private static TreeSet<String> tags(Stream<Identifier> ids) {
		TreeSet<String> set = new TreeSet<>();
		ids.forEach(id -> set.add(id.toString()));
		return set;
	}

	/**
	 * Keeps the order of the collection, which is sorted for every TreeSet passed in.
	 */
	private static JsonArray array(Collection<String> values) {
		JsonArray array = new JsonArray();
		values.forEach(array::add);
		return array;
	}
}
