/* Stand-in for the host's SimpleSoundInstance: a plain replacement written from the mod's callers. */
package net.minecraft.client.resources.sounds;

public class SimpleSoundInstance {
}
