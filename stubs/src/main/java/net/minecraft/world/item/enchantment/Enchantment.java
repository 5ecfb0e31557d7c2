/* Stand-in for the host's Enchantment: a plain replacement written from the mod's callers. */
package net.minecraft.world.item.enchantment;

public class Enchantment {
}
