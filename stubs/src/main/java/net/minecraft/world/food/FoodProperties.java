/* Stand-in for the host's FoodProperties: a plain replacement written from the mod's callers. */
package net.minecraft.world.food;

public class FoodProperties {
}
