/* Stand-in for the host's JsonOps: a plain replacement written from the mod's callers. */
package com.mojang.serialization;

public class JsonOps {
}
