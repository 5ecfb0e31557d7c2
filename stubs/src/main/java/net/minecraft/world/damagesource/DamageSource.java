/* Stand-in for the host (Minecraft): what caused some damage, written from the mod's callers. */
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

/** msgId is the damage type name (e.g. "player", "mob", "generic"); causing is the killer credited, direct the entity that hit. */
public record DamageSource(String msgId, @Nullable Entity directEntity, @Nullable Entity causingEntity) {
    public static DamageSource generic() { return new DamageSource("generic", null, null); }

    public static DamageSource playerAttack(Player player) { return new DamageSource("player", player, player); }

    @Nullable public Entity getEntity() { return causingEntity; }
}
