/* Stand-in for the host's Dist: a plain replacement written from the mod's callers. */
package net.neoforged.api.distmarker;

public class Dist {
}
