/* Stand-in for the host's ComponentSerialization: a plain replacement written from the mod's callers. */
package net.minecraft.network.chat;

public class ComponentSerialization {
}
