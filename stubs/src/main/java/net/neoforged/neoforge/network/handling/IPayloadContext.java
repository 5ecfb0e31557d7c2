/* Stand-in for the host's IPayloadContext: a plain replacement written from the mod's callers. */
package net.neoforged.neoforge.network.handling;

public class IPayloadContext {
}
