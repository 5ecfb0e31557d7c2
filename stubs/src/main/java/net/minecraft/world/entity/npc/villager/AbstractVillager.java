/* Stand-in for the host's AbstractVillager: a plain replacement written from the mod's callers. */
package net.minecraft.world.entity.npc.villager;

public class AbstractVillager {
}
