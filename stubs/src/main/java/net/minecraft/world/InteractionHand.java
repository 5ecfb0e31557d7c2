/* Stand-in for the host's InteractionHand: a plain replacement written from the mod's callers. */
package net.minecraft.world;

public class InteractionHand {
}
