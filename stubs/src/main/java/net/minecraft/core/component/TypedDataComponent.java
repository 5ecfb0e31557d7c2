/* Stand-in for the host's TypedDataComponent: a plain replacement written from the mod's callers. */
package net.minecraft.core.component;

public class TypedDataComponent<A> {
}
