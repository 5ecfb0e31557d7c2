/* Stand-in for the host (Minecraft): the static registries; vanilla content is registered by the holder class named
 * for each one (e.g. Items), which is loaded lazily on the first lookup, so this class depends on no game class. */
package net.minecraft.core.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;
import org.jetbrains.annotations.Nullable;

public final class BuiltInRegistries {
    private static final Map<Identifier, Registry<?>> ALL = new LinkedHashMap<>();

    public static final Registry<Item> ITEM = create(Registries.ITEM, "net.minecraft.world.item.Items");
    public static final Registry<Block> BLOCK = create(Registries.BLOCK, "net.minecraft.world.level.block.Blocks");
    public static final Registry<EntityType<?>> ENTITY_TYPE = create(Registries.ENTITY_TYPE, "net.minecraft.world.entity.EntityType");
    public static final Registry<Fluid> FLUID = create(Registries.FLUID, "net.minecraft.world.level.material.Fluids");
    public static final Registry<SoundEvent> SOUND_EVENT = create(Registries.SOUND_EVENT, "net.minecraft.sounds.SoundEvents");
    public static final Registry<Identifier> CUSTOM_STAT = create(Registries.CUSTOM_STAT, "net.minecraft.stats.Stats");
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = create(Registries.DATA_COMPONENT_TYPE, "net.minecraft.core.component.DataComponents");
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = create(Registries.CREATIVE_MODE_TAB, "net.minecraft.world.item.CreativeModeTabs");

    private BuiltInRegistries() {
    }

    private static <T> Registry<T> create(ResourceKey<Registry<T>> key, String bootstrapClass) {
        Registry<T> r = new Registry<>(key, bootstrapClass);
        ALL.put(key.identifier(), r);
        return r;
    }

    /** Every built-in registry, in creation order (the NeoForge stand-in fires RegisterEvent over them). */
    public static java.util.Collection<Registry<?>> registries() {
        return java.util.Collections.unmodifiableCollection(ALL.values());
    }

    /** The built-in registry with this registry id, or null. */
    @Nullable
    public static Registry<?> byKey(Identifier registryId) {
        return ALL.get(registryId);
    }
}
