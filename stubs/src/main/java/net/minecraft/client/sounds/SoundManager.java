/* Stand-in for the host's (Minecraft) SoundManager, written from the mod's callers. There is no audio: played sounds
 * are recorded, newest last. */
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SimpleSoundInstance;

public class SoundManager {
    private final List<SimpleSoundInstance> played = new ArrayList<>();

    public void play(SimpleSoundInstance sound) { played.add(sound); }

    public List<SimpleSoundInstance> played() { return played; }
}
