/* Stand-in for the host's Codec: a plain replacement written from the mod's callers. */
package com.mojang.serialization;

public class Codec {
}
