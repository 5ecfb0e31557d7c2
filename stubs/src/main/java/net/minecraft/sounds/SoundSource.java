/* Stand-in for the host's SoundSource: a plain replacement written from the mod's callers. */
package net.minecraft.sounds;

public class SoundSource {
}
