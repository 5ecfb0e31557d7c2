/* Stand-in for the host (Minecraft): a sound id, written from the mod's callers. */
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public record SoundEvent(Identifier location) {
}
