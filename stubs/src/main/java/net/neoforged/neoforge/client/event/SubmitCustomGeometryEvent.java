/* Stand-in for the host's SubmitCustomGeometryEvent: a plain replacement written from the mod's callers. */
package net.neoforged.neoforge.client.event;

public class SubmitCustomGeometryEvent {
}
