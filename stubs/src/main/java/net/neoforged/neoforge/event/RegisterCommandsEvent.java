/* Stand-in for the host's RegisterCommandsEvent: a plain replacement written from the mod's callers. */
package net.neoforged.neoforge.event;

public class RegisterCommandsEvent {
}
