/* Stand-in for the host (Minecraft): keys of some vanilla enchantments and their registration, written from the mod's callers. */
package net.minecraft.world.item.enchantment;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * Gives ten vanilla enchantments only a name and their vanilla max level, whereas Minecraft's
 * bootstrap takes a bootstrap context and registers every enchantment with costs, slots, supported
 * items and effects.
 */
public final class Enchantments {
    public static final ResourceKey<Enchantment> SHARPNESS = key("sharpness");
    public static final ResourceKey<Enchantment> EFFICIENCY = key("efficiency");
    public static final ResourceKey<Enchantment> UNBREAKING = key("unbreaking");
    public static final ResourceKey<Enchantment> FORTUNE = key("fortune");
    public static final ResourceKey<Enchantment> SILK_TOUCH = key("silk_touch");
    public static final ResourceKey<Enchantment> PROTECTION = key("protection");
    public static final ResourceKey<Enchantment> MENDING = key("mending");
    public static final ResourceKey<Enchantment> LOOTING = key("looting");
    public static final ResourceKey<Enchantment> POWER = key("power");
    public static final ResourceKey<Enchantment> LURE = key("lure");

    private Enchantments() {}

    private static ResourceKey<Enchantment> key(String name) { return ResourceKey.create(Registries.ENCHANTMENT, Identifier.withDefaultNamespace(name)); }

    /** Registers these enchantments into a (dynamic) enchantment registry. */
    public static void bootstrap(Registry<Enchantment> r) {
        reg(r, SHARPNESS, 5); reg(r, EFFICIENCY, 5); reg(r, UNBREAKING, 3); reg(r, FORTUNE, 3); reg(r, SILK_TOUCH, 1);
        reg(r, PROTECTION, 4); reg(r, MENDING, 1); reg(r, LOOTING, 3); reg(r, POWER, 5); reg(r, LURE, 3);
    }

    private static void reg(Registry<Enchantment> r, ResourceKey<Enchantment> key, int max) {
        Identifier id = key.identifier();
        Registry.register(r, key, new Enchantment(Component.translatable("enchantment." + id.getNamespace() + "." + id.getPath()), max));
    }
}
