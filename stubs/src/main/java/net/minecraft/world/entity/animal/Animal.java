/* Stand-in for the host (Minecraft): an animal that can be bred (and, for some kinds, tamed). */
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Animal extends AgeableMob {
    public Animal(EntityType<? extends Animal> type, Level level) { super(type, level); }
}
