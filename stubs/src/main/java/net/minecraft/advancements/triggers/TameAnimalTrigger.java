/* Stand-in for the host (Minecraft): the tame_animal trigger. */
package net.minecraft.advancements.triggers;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.animal.Animal;

public class TameAnimalTrigger extends SimpleCriterionTrigger<Animal> {
    public void trigger(ServerPlayer player, Animal animal) {
        fire(player, animal);
    }
}
