/* Stand-in for the host's ClientModInitializer: a plain replacement written from the mod's callers. */
package net.fabricmc.api;

public interface ClientModInitializer {
}
