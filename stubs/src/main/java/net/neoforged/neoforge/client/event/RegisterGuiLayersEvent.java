/* Stand-in for the host's RegisterGuiLayersEvent: a plain replacement written from the mod's callers. */
package net.neoforged.neoforge.client.event;

public class RegisterGuiLayersEvent {
}
