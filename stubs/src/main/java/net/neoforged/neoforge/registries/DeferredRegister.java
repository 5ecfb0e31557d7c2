/* Stand-in for the host's DeferredRegister: a plain replacement written from the mod's callers. */
package net.neoforged.neoforge.registries;

public class DeferredRegister<A> {
}
