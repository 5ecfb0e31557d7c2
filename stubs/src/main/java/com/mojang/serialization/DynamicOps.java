/* Stand-in for the host's DynamicOps: a plain replacement written from the mod's callers. */
package com.mojang.serialization;

public class DynamicOps<A> {
}
