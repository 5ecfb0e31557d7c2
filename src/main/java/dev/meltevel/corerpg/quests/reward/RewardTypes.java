/*
 * Keeps an insertion-ordered map from Identifier to RewardType, filled by the static constants
 * during class initialisation and by later public register calls. byId resolves the string form
 * stored in JSON. read uses it to create a reward, set its id and let the reward decode itself,
 * falling back to UNKNOWN for any type it cannot resolve. all() offers every registered type
 * except that fallback.
 */
package dev.meltevel.corerpg.quests.reward;

import com.google.gson.JsonObject;

import dev.meltevel.corerpg.quests.CoreQuests;
import dev.meltevel.corerpg.quests.book.Icon;
import dev.meltevel.corerpg.quests.reward.types.AdvancementReward;
import dev.meltevel.corerpg.quests.reward.types.CommandReward;
import dev.meltevel.corerpg.quests.reward.types.CustomReward;
import dev.meltevel.corerpg.quests.reward.types.ItemReward;
import dev.meltevel.corerpg.quests.reward.types.LootReward;
import dev.meltevel.corerpg.quests.reward.types.StageReward;
import dev.meltevel.corerpg.quests.reward.types.TableReward;
import dev.meltevel.corerpg.quests.reward.types.ToastReward;
import dev.meltevel.corerpg.quests.reward.types.UnknownReward;
import dev.meltevel.corerpg.quests.reward.types.XpReward;
import dev.meltevel.corerpg.quests.schema.JsonCtx;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Items;

import org.jetbrains.annotations.Nullable;

/**
 * Registry of {@link RewardType}s keyed by id. Built-in types are registered statically; others
 * can be added through {@link #register}. The {@code unknown} fallback is left out of {@link #all}.
 */
public final class RewardTypes {
	/**
	 * This map must stay declared above the constants, because static initialisers run in textual
	 * order and register would otherwise put into a null map.
	 */
	private static final Map<Identifier, RewardType<?>> TYPES = new LinkedHashMap<>();

	public static final RewardType<ItemReward> ITEM = register("item", ItemReward::new, () -> Icon.of(Items.CHEST));
	/**
	 * Several types share a class, such as XP and XP_LEVELS or the three TableReward types, and
	 * differ only in their factory.
	 */
	public static final RewardType<XpReward> XP = register("xp", XpReward::points, () -> Icon.of(Items.EXPERIENCE_BOTTLE));
	public static final RewardType<XpReward> XP_LEVELS = register("xp_levels", XpReward::levels, () -> Icon.of(Items.EXPERIENCE_BOTTLE));
	public static final RewardType<TableReward> RANDOM = register("random", TableReward::random, () -> Icon.of(Items.CHEST));
	public static final RewardType<TableReward> CHOICE = register("choice", TableReward::choice, () -> Icon.of(Items.ENDER_CHEST));
	public static final RewardType<TableReward> ALL_TABLE = register("all_table", TableReward::all, () -> Icon.of(Items.BARREL));
	public static final RewardType<LootReward> LOOT = register("loot", LootReward::new, () -> Icon.of(Items.CHEST_MINECART));
	public static final RewardType<CommandReward> COMMAND = register("command", CommandReward::new, () -> Icon.of(Items.COMMAND_BLOCK));
	public static final RewardType<AdvancementReward> ADVANCEMENT = register("advancement", AdvancementReward::new, () -> Icon.of(Items.KNOWLEDGE_BOOK));
	public static final RewardType<ToastReward> TOAST = register("toast", ToastReward::new, () -> Icon.of(Items.PAPER));
	public static final RewardType<StageReward> STAGE = register("stage", StageReward::new, () -> Icon.of(Items.NAME_TAG));
	public static final RewardType<CustomReward> CUSTOM = register("custom", CustomReward::new, () -> Icon.of(Items.COMMAND_BLOCK));
	/**
	 * Registered like the others so byId finds it, but kept out of all() and created by read
	 * whenever a type is missing or unresolved.
	 */
	public static final RewardType<UnknownReward> UNKNOWN = register("unknown", UnknownReward::new, () -> Icon.of(Items.BARRIER));

	private RewardTypes() {
	}

	/**
	 * Calling this triggers class initialisation, which runs the constant registrations above; the
	 * body needs nothing else.
	 */
	public static void bootstrap() {
	}

	private static <T extends Reward> RewardType<T> register(String path, Supplier<T> factory, Supplier<Icon> icon) {
		return register(CoreQuests.id(path), factory, icon);
	}

	public static synchronized <T extends Reward> RewardType<T> register(Identifier id, Supplier<T> factory, Supplier<Icon> icon) {
		// Ids are unique: registering the same id a second time throws IllegalStateException,
		// including a clash with a built-in type.
		if (TYPES.containsKey(id)) {
			throw new IllegalStateException("Reward type " + id + " is already registered");
		}

		RewardType<T> type = new RewardType<>(id, factory, icon);
		TYPES.put(id, type);
		return type;
	}

	@Nullable
	public static RewardType<?> byId(String id) {
		// A string with a colon is parsed as a full identifier and yields null if invalid.
		// Otherwise it is a bare path passed to CoreQuests.id, which is the form shortId writes
		// for built-ins.
		Identifier rl = id.contains(":") ? Identifier.tryParse(id) : CoreQuests.id(id);
		return rl == null ? null : TYPES.get(rl);
	}

	/** Every constructible (non-fallback) type. */
	public static Collection<RewardType<?>> all() {
		// Works on a copy so that removing UNKNOWN leaves TYPES intact; the result is a snapshot
		// that later registrations do not change.
		Map<Identifier, RewardType<?>> copy = new LinkedHashMap<>(TYPES);
		copy.remove(UNKNOWN.id());
		return Collections.unmodifiableCollection(copy.values());
	}

	/** Decode a reward from JSON. An unknown or missing {@code type} yields an {@link UnknownReward}. */
	public static Reward read(JsonObject json, JsonCtx ctx) {
		String typeName = json.has("type") ? json.get("type").getAsString() : "";
		RewardType<?> type = byId(typeName);
		Reward reward = type == null || type == UNKNOWN ? UNKNOWN.create() : type.create();
		// A missing id becomes an empty string, and it is assigned before fromJson reads the
		// remaining fields.
		reward.setIdInternal(json.has("id") ? json.get("id").getAsString() : "");
		reward.fromJson(json, ctx);
		return reward;
	}
}
