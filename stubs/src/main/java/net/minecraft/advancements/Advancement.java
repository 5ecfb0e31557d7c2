/* Stand-in for the host (Minecraft): an advancement: its parent, title and criteria (all must be met). */
package net.minecraft.advancements;

import java.util.Map;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public record Advancement(Optional<Identifier> parent, Component title, Map<String, Criterion<?>> criteria) {
}
