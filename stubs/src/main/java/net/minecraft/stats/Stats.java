/* Stand-in for the host (Minecraft): the stat types and the vanilla custom stats; the custom stat ids register
 * into BuiltInRegistries.CUSTOM_STAT when this class initialises. */
package net.minecraft.stats;

import java.util.Objects;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/**
 * Only these twenty custom stats are registered in this stub, with no StatFormatter, whereas
 * Minecraft registers every vanilla custom stat together with how its value is displayed.
 */
public final class Stats {
    public static final StatType<Identifier> CUSTOM = new StatType<>("minecraft.custom", Identifier::toString);
    public static final StatType<Block> BLOCK_MINED = new StatType<>("minecraft.mined", b -> String.valueOf(BuiltInRegistries.BLOCK.getKey(b)));
    public static final StatType<Item> ITEM_CRAFTED = new StatType<>("minecraft.crafted", i -> String.valueOf(BuiltInRegistries.ITEM.getKey(i)));
    public static final StatType<Item> ITEM_USED = new StatType<>("minecraft.used", i -> String.valueOf(BuiltInRegistries.ITEM.getKey(i)));
    public static final StatType<Item> ITEM_PICKED_UP = new StatType<>("minecraft.picked_up", i -> String.valueOf(BuiltInRegistries.ITEM.getKey(i)));
    public static final StatType<EntityType<?>> ENTITY_KILLED = new StatType<>("minecraft.killed", e -> String.valueOf(EntityType.getKey(e)));

    public static final Identifier LEAVE_GAME = custom("leave_game");
    public static final Identifier PLAY_TIME = custom("play_time");
    public static final Identifier TIME_SINCE_DEATH = custom("time_since_death");
    public static final Identifier WALK_ONE_CM = custom("walk_one_cm");
    public static final Identifier SPRINT_ONE_CM = custom("sprint_one_cm");
    public static final Identifier JUMP = custom("jump");
    public static final Identifier DAMAGE_DEALT = custom("damage_dealt");
    public static final Identifier DAMAGE_TAKEN = custom("damage_taken");
    public static final Identifier DEATHS = custom("deaths");
    public static final Identifier MOB_KILLS = custom("mob_kills");
    public static final Identifier PLAYER_KILLS = custom("player_kills");
    public static final Identifier FISH_CAUGHT = custom("fish_caught");
    public static final Identifier ANIMALS_BRED = custom("animals_bred");
    public static final Identifier TRADED_WITH_VILLAGER = custom("traded_with_villager");
    public static final Identifier TALKED_TO_VILLAGER = custom("talked_to_villager");
    public static final Identifier ENCHANT_ITEM = custom("enchant_item");
    public static final Identifier OPEN_CHEST = custom("open_chest");
    public static final Identifier INTERACT_WITH_CRAFTING_TABLE = custom("interact_with_crafting_table");
    public static final Identifier SLEEP_IN_BED = custom("sleep_in_bed");
    public static final Identifier DROP = custom("drop");

    private Stats() {}

    private static Identifier custom(String name) {
        Identifier id = Identifier.withDefaultNamespace(name);
        Registry.register(BuiltInRegistries.CUSTOM_STAT, id, id);
        CUSTOM.get(id);
        return id;
    }

    /** A stat by its full name, e.g. "minecraft.custom:minecraft.jump" (custom stats also by plain id "minecraft:jump"). */
    public static Stat<?> byName(String name) {
        int colon = name.indexOf(':');
        if (name.startsWith("minecraft.custom:")) name = name.substring(colon + 1).replaceFirst("\\.", ":");
        Identifier id = Objects.requireNonNull(Identifier.tryParse(name), name);
        Identifier registered = BuiltInRegistries.CUSTOM_STAT.getValue(id);
        if (registered == null) throw new IllegalArgumentException("Unknown stat " + name);
        return CUSTOM.get(registered);
    }
}
