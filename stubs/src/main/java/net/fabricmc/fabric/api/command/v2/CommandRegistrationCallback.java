/* Stand-in for the host's CommandRegistrationCallback: a plain replacement written from the mod's callers. */
package net.fabricmc.fabric.api.command.v2;

public class CommandRegistrationCallback {
}
