/* Stand-in for the host (Minecraft): the player_killed_entity / entity_killed_player trigger. */
package net.minecraft.advancements.triggers;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;

public class KilledTrigger extends SimpleCriterionTrigger<KilledTrigger.Kill> {
    /** What the criteria test: the other entity and the damage. */
    public record Kill(Entity entity, DamageSource source) {}

    public void trigger(ServerPlayer player, Entity entity, DamageSource source) {
        fire(player, new Kill(entity, source));
    }
}
