/* Stand-in for the host's AdvancementHolder: a plain replacement written from the mod's callers. */
package net.minecraft.advancements;

public class AdvancementHolder {
}
