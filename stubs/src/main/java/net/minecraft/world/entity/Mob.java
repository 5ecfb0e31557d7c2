/* Stand-in for the host (Minecraft): any non-player creature (animals and the like), written from the mod's callers. */
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {
    public Mob(EntityType<? extends Mob> type, Level level) { super(type, level); }
}
