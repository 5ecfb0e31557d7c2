/* Stand-in for the host's CustomData: a plain replacement written from the mod's callers. */
package net.minecraft.world.item.component;

public class CustomData {
}
