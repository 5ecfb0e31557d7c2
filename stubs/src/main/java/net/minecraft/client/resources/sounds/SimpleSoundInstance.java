/* Stand-in for the host's (Minecraft) SimpleSoundInstance, written from the mod's callers: a sound to play with its
 * volume and pitch. */
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;

public record SimpleSoundInstance(SoundEvent sound, float volume, float pitch) {
    /** A UI sound (volume 0.25). */
    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch) {
        return new SimpleSoundInstance(sound, 0.25F, pitch);
    }
}
