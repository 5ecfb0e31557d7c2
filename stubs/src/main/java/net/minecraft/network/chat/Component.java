/* Stand-in for the host's Component: a plain replacement written from the mod's callers. */
package net.minecraft.network.chat;

public class Component {
}
