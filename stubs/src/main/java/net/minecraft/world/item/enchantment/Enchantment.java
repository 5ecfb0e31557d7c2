/* Stand-in for the host (Minecraft): an enchantment (name and max level); the vanilla ones are in Enchantments. */
package net.minecraft.world.item.enchantment;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;

public record Enchantment(Component description, int maxLevel) {
    /** "Sharpness III": the name with the level as a roman numeral when the enchantment has levels. */
    public static Component getFullname(Holder<Enchantment> holder, int level) {
        Component name = holder.value().description();
        if (holder.value().maxLevel() == 1 && level == 1) return name;
        return name.copy().append(" ").append(Component.translatable("enchantment.level." + level));
    }
}
