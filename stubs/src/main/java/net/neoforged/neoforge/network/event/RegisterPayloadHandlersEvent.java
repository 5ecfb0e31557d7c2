/* Stand-in for the host's RegisterPayloadHandlersEvent: a plain replacement written from the mod's callers. */
package net.neoforged.neoforge.network.event;

public class RegisterPayloadHandlersEvent {
}
