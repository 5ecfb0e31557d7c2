/* Stand-in for the host's NeoForge: a plain replacement written from the mod's callers. */
package net.neoforged.neoforge.common;

public class NeoForge {
}
