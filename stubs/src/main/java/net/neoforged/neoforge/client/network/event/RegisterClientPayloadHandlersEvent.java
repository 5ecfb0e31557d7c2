/* Stand-in for the host's RegisterClientPayloadHandlersEvent: a plain replacement written from the mod's callers. */
package net.neoforged.neoforge.client.network.event;

public class RegisterClientPayloadHandlersEvent {
}
