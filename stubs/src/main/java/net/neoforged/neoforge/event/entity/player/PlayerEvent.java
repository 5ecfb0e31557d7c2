/* Stand-in for the host's PlayerEvent: a plain replacement written from the mod's callers. */
package net.neoforged.neoforge.event.entity.player;

public class PlayerEvent {
}
