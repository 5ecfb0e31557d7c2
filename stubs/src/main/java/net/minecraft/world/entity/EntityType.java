/* Stand-in for the host (Minecraft): a kind of entity with its size and factory; the vanilla types register
 * into BuiltInRegistries.ENTITY_TYPE when this class initialises. Written from the mod's callers. */
package net.minecraft.world.entity;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.villager.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootTable;

import org.jetbrains.annotations.Nullable;

/**
 * Only these types exist in this stub, and every hostile mob shares Monster and every animal
 * shares Animal, whereas Minecraft gives most of them their own entity class.
 */
public class EntityType<T extends Entity> {
    /** Creates an entity of a type in a level. */
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static final EntityType<Player> PLAYER = register("player", null, 0.6F, 1.8F);
    public static final EntityType<ItemEntity> ITEM = register("item", ItemEntity::new, 0.25F, 0.25F);
    public static final EntityType<FishingHook> FISHING_BOBBER = register("fishing_bobber", FishingHook::new, 0.25F, 0.25F);
    public static final EntityType<Monster> ZOMBIE = register("zombie", Monster::new, 0.6F, 1.95F);
    public static final EntityType<Monster> HUSK = register("husk", Monster::new, 0.6F, 1.95F);
    public static final EntityType<Monster> DROWNED = register("drowned", Monster::new, 0.6F, 1.95F);
    public static final EntityType<Monster> SKELETON = register("skeleton", Monster::new, 0.6F, 1.99F);
    public static final EntityType<Monster> CREEPER = register("creeper", Monster::new, 0.6F, 1.7F);
    public static final EntityType<Monster> SPIDER = register("spider", Monster::new, 1.4F, 0.9F);
    public static final EntityType<Monster> ENDERMAN = register("enderman", Monster::new, 0.6F, 2.9F);
    public static final EntityType<Monster> WITCH = register("witch", Monster::new, 0.6F, 1.95F);
    public static final EntityType<Monster> SLIME = register("slime", Monster::new, 0.52F, 0.52F);
    public static final EntityType<Monster> BLAZE = register("blaze", Monster::new, 0.6F, 1.8F);
    public static final EntityType<Monster> ENDER_DRAGON = register("ender_dragon", Monster::new, 16F, 8F);
    public static final EntityType<Monster> WITHER = register("wither", Monster::new, 0.9F, 3.5F);
    public static final EntityType<Animal> COW = register("cow", Animal::new, 0.9F, 1.4F);
    public static final EntityType<Animal> PIG = register("pig", Animal::new, 0.9F, 0.9F);
    public static final EntityType<Animal> SHEEP = register("sheep", Animal::new, 0.9F, 1.3F);
    public static final EntityType<Animal> CHICKEN = register("chicken", Animal::new, 0.4F, 0.7F);
    public static final EntityType<Animal> WOLF = register("wolf", Animal::new, 0.6F, 0.85F);
    public static final EntityType<Animal> CAT = register("cat", Animal::new, 0.6F, 0.7F);
    public static final EntityType<Animal> HORSE = register("horse", Animal::new, 1.4F, 1.6F);
    public static final EntityType<Mob> IRON_GOLEM = register("iron_golem", Mob::new, 1.4F, 2.7F);
    public static final EntityType<AbstractVillager> VILLAGER = register("villager", AbstractVillager::new, 0.6F, 1.95F);
    public static final EntityType<AbstractVillager> WANDERING_TRADER = register("wandering_trader", AbstractVillager::new, 0.6F, 1.95F);

    static {
        // These four tags are bound once at class load in this stub; in Minecraft, entity tag
        // members come from data packs and can change on reload.
        Registry<EntityType<?>> r = BuiltInRegistries.ENTITY_TYPE;
        r.addToTag(tag("c", "bosses"), ENDER_DRAGON, WITHER);
        r.addToTag(tag("minecraft", "undead"), ZOMBIE, HUSK, DROWNED, SKELETON, WITHER);
        r.addToTag(tag("minecraft", "skeletons"), SKELETON);
        r.addToTag(tag("minecraft", "zombies"), ZOMBIE, HUSK, DROWNED);
    }

    @Nullable private final EntityFactory<T> factory;
    private final float width, height;

    private EntityType(@Nullable EntityFactory<T> factory, float width, float height) {
        this.factory = factory;
        this.width = width;
        this.height = height;
    }

    private static <T extends Entity> EntityType<T> register(String name, @Nullable EntityFactory<T> factory, float w, float h) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, Identifier.withDefaultNamespace(name), new EntityType<>(factory, w, h));
    }

    private static TagKey<EntityType<?>> tag(String ns, String path) {
        return TagKey.create(Registries.ENTITY_TYPE, Identifier.fromNamespaceAndPath(ns, path));
    }

    public static Identifier getKey(EntityType<?> type) { return BuiltInRegistries.ENTITY_TYPE.getKey(type); }

    public Holder<EntityType<?>> builtInRegistryHolder() { return BuiltInRegistries.ENTITY_TYPE.wrapAsHolder(this); }
    public boolean is(TagKey<EntityType<?>> tag) { return builtInRegistryHolder().is(tag); }

    public String getDescriptionId() {
        Identifier id = getKey(this);
        return "entity." + id.getNamespace() + "." + id.getPath();
    }

    /** The loot table an entity of this type drops when killed: "entities/<name>". */
    public java.util.Optional<ResourceKey<LootTable>> getDefaultLootTable() {
        // Every type gets a loot table key in this stub, whereas Minecraft returns empty for types
        // built without one, such as item entities.
        Identifier id = getKey(this);
        return java.util.Optional.of(ResourceKey.create(Registries.LOOT_TABLE, Identifier.fromNamespaceAndPath(id.getNamespace(), "entities/" + id.getPath())));
    }

    public Component getDescription() { return Component.translatable(getDescriptionId()); }
    public float getWidth() { return width; }
    public float getHeight() { return height; }

    /** A new entity of this type in the level (not yet added to it); null for types that cannot be summoned. */
    @Nullable
    public T create(Level level) { return factory == null ? null : factory.create(this, level); }

    @Override public String toString() { return "EntityType[" + getKey(this) + "]"; }
}
