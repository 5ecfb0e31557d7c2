/* Stand-in for the host's SubmitNodeCollector: a plain replacement written from the mod's callers. */
package net.minecraft.client.renderer;

public class SubmitNodeCollector {
}
