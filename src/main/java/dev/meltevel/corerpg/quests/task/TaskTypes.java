/*
 * Holds the registry of task types and turns JSON into Task instances. The built-in types are
 * registered by static field initializers when the class is first initialized. byId maps a JSON
 * token to a type, and read builds a task from that type's factory, sets its id and then lets it
 * read its own fields. UNKNOWN is registered like any other type but is left out of all(), and
 * read uses it as the fallback for any type name it cannot resolve.
 */
package dev.meltevel.corerpg.quests.task;

import com.google.gson.JsonObject;

import dev.meltevel.corerpg.quests.CoreQuests;
import dev.meltevel.corerpg.quests.book.Icon;
import dev.meltevel.corerpg.quests.schema.JsonCtx;
import dev.meltevel.corerpg.quests.task.types.AdvancementTask;
import dev.meltevel.corerpg.quests.task.types.BiomeTask;
import dev.meltevel.corerpg.quests.task.types.BreakBlockTask;
import dev.meltevel.corerpg.quests.task.types.CheckmarkTask;
import dev.meltevel.corerpg.quests.task.types.CustomTask;
import dev.meltevel.corerpg.quests.task.types.DimensionTask;
import dev.meltevel.corerpg.quests.task.types.EntityTask;
import dev.meltevel.corerpg.quests.task.types.FluidTask;
import dev.meltevel.corerpg.quests.task.types.InteractionTask;
import dev.meltevel.corerpg.quests.task.types.ItemEventTask;
import dev.meltevel.corerpg.quests.task.types.ItemTask;
import dev.meltevel.corerpg.quests.task.types.KillTask;
import dev.meltevel.corerpg.quests.task.types.LocationTask;
import dev.meltevel.corerpg.quests.task.types.ObservationTask;
import dev.meltevel.corerpg.quests.task.types.PlaceBlockTask;
import dev.meltevel.corerpg.quests.task.types.StageTask;
import dev.meltevel.corerpg.quests.task.types.StatTask;
import dev.meltevel.corerpg.quests.task.types.StructureTask;
import dev.meltevel.corerpg.quests.task.types.UnknownTask;
import dev.meltevel.corerpg.quests.task.types.XpTask;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Items;

import org.jetbrains.annotations.Nullable;

/** Registry of task types, consulted to instantiate tasks by type name. */
public final class TaskTypes {
    /**
     * Insertion-ordered, so all() lists types in registration order, with the built-ins in field
     * order.
     */
    private static final Map<Identifier, TaskType<?>> TYPES = new LinkedHashMap<>();

    /**
     * Field initializers run in declaration order during class initialization, each registering
     * immediately, while the icon suppliers are not invoked until TaskType.icon() is called.
     */
    public static final TaskType<ItemTask> ITEM = register("item", ItemTask::new, () -> Icon.of(Items.CHEST));
    public static final TaskType<CheckmarkTask> CHECKMARK = register("checkmark", CheckmarkTask::new, () -> Icon.texture(CoreQuests.id("textures/gui/icon/check.png")));
    public static final TaskType<KillTask> KILL = register("kill", KillTask::new, () -> Icon.of(Items.IRON_SWORD));
    public static final TaskType<AdvancementTask> ADVANCEMENT = register("advancement", AdvancementTask::new, () -> Icon.of(Items.KNOWLEDGE_BOOK));
    public static final TaskType<LocationTask> LOCATION = register("location", LocationTask::new, () -> Icon.of(Items.COMPASS));
    public static final TaskType<DimensionTask> DIMENSION = register("dimension", DimensionTask::new, () -> Icon.of(Items.OBSIDIAN));
    public static final TaskType<BiomeTask> BIOME = register("biome", BiomeTask::new, () -> Icon.of(Items.OAK_SAPLING));
    public static final TaskType<StructureTask> STRUCTURE = register("structure", StructureTask::new, () -> Icon.of(Items.FILLED_MAP));
    public static final TaskType<StatTask> STAT = register("stat", StatTask::new, () -> Icon.of(Items.PAPER));
    public static final TaskType<XpTask> XP = register("xp", XpTask::new, () -> Icon.of(Items.EXPERIENCE_BOTTLE));
    public static final TaskType<ObservationTask> OBSERVATION = register("observation", ObservationTask::new, () -> Icon.of(Items.SPYGLASS));
    public static final TaskType<InteractionTask> INTERACTION = register("interaction", InteractionTask::new, () -> Icon.of(Items.LEVER));
    public static final TaskType<StageTask> STAGE = register("stage", StageTask::new, () -> Icon.of(Items.NAME_TAG));
    public static final TaskType<CustomTask> CUSTOM = register("custom", CustomTask::new, () -> Icon.of(Items.COMMAND_BLOCK));
    public static final TaskType<FluidTask> FLUID = register("fluid", FluidTask::new, () -> Icon.of(Items.WATER_BUCKET));
    public static final TaskType<BreakBlockTask> BREAK_BLOCK = register("break_block", BreakBlockTask::new, () -> Icon.of(Items.IRON_PICKAXE));
    public static final TaskType<PlaceBlockTask> PLACE_BLOCK = register("place_block", PlaceBlockTask::new, () -> Icon.of(Items.BRICKS));
    /**
     * Several types share the ItemEventTask class through different factory methods, so the
     * instance's type(), not its class, tells them apart.
     */
    public static final TaskType<ItemEventTask> CRAFT = register("craft", ItemEventTask::craft, () -> Icon.of(Items.CRAFTING_TABLE));
    public static final TaskType<ItemEventTask> CONSUME = register("consume", ItemEventTask::consume, () -> Icon.of(Items.APPLE));
    public static final TaskType<ItemEventTask> FISH = register("fish", ItemEventTask::fish, () -> Icon.of(Items.FISHING_ROD));
    public static final TaskType<ItemEventTask> TRADE = register("trade", ItemEventTask::trade, () -> Icon.of(Items.EMERALD));
    public static final TaskType<ItemEventTask> ENCHANT = register("enchant", ItemEventTask::enchant, () -> Icon.of(Items.ENCHANTING_TABLE));
    /**
     * Breed and tame likewise share EntityTask, separated by factory.
     */
    public static final TaskType<EntityTask> BREED = register("breed", EntityTask::breed, () -> Icon.of(Items.WHEAT));
    public static final TaskType<EntityTask> TAME = register("tame", EntityTask::tame, () -> Icon.of(Items.BONE));
    /**
     * Registered so that "unknown" is a valid token and a task read back from it resolves to this
     * type again.
     */
    public static final TaskType<UnknownTask> UNKNOWN = register("unknown", UnknownTask::new, () -> Icon.of(Items.BARRIER));

    private TaskTypes() {}

    /**
     * Empty on purpose: calling any static method forces class initialization, which runs all the
     * registrations above.
     */
    public static void bootstrap() {}

    /**
     * Built-in types get their ids in the quests namespace from CoreQuests.id.
     */
    private static <T extends Task> TaskType<T> register(String path, Supplier<T> factory, Supplier<Icon> icon) {
        return register(CoreQuests.id(path), factory, icon);
    }

    /**
     * Synchronized on the class so that concurrent registrations cannot both pass the duplicate
     * check.
     */
    public static synchronized <T extends Task> TaskType<T> register(
            Identifier id, Supplier<T> factory, Supplier<Icon> icon
    ) {
        // Registering the same id twice throws, and the first registration stays in place.
        if (TYPES.containsKey(id)) {
            throw new IllegalStateException("Task type " + id + " is already registered");
        }
        TaskType<T> type = new TaskType<>(id, factory, icon);
        TYPES.put(id, type);
        return type;
    }

    /**
     * Looks up by JSON token: a bare name is the quests namespace, anything with a colon is
     * taken as a full id.
     */
    @Nullable
    public static TaskType<?> byId(String id) {
        // "kill" is resolved in the quests namespace, "othermod:dig" is parsed as a full id, and a
        // malformed id with a colon gives null.
        Identifier rl = id.contains(":") ? Identifier.tryParse(id) : CoreQuests.id(id);
        return rl == null ? null : TYPES.get(rl);
    }

    /** All registered types except the unknown fallback. */
    public static Collection<TaskType<?>> all() {
        // The map is copied so that removing UNKNOWN leaves the registry untouched, and the
        // returned view does not show types registered later.
        Map<Identifier, TaskType<?>> copy = new LinkedHashMap<>(TYPES);
        copy.remove(UNKNOWN.id());
        return Collections.unmodifiableCollection(copy.values());
    }

    /** Unknown or missing {@code type} falls back to an {@link UnknownTask}. */
    public static Task read(JsonObject json, JsonCtx ctx) {
        // A missing type key is passed to byId as an empty name instead of throwing.
        String typeName = json.has("type") ? json.get("type").getAsString() : "";
        TaskType<?> type = byId(typeName);
        // An unresolved name and an explicit "unknown" both produce a fresh UnknownTask, so
        // reading never fails on the type alone.
        Task task = type == null || type == UNKNOWN ? UNKNOWN.create() : type.create();
        // The id is set before fromJson so that the task already has its id while it reads its
        // fields; a missing id becomes the empty string.
        task.setIdInternal(json.has("id") ? json.get("id").getAsString() : "");
        task.fromJson(json, ctx);
        return task;
    }
}
