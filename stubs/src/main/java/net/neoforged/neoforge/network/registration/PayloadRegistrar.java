/* Stand-in for the host's PayloadRegistrar: a plain replacement written from the mod's callers. */
package net.neoforged.neoforge.network.registration;

public class PayloadRegistrar {
}
