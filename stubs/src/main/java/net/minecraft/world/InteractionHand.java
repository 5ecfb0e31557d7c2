/* Stand-in for the host (Minecraft): the two hands, written from the mod's callers. */
package net.minecraft.world;

public enum InteractionHand { MAIN_HAND, OFF_HAND }
