/* Stand-in for the host (Minecraft): the bred_animals trigger. */
package net.minecraft.advancements.triggers;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.animal.Animal;

import org.jetbrains.annotations.Nullable;

public class BredAnimalsTrigger extends SimpleCriterionTrigger<BredAnimalsTrigger.Breed> {
    public record Breed(Animal parent, Animal partner, @Nullable AgeableMob child) {}

    public void trigger(ServerPlayer player, Animal parent, Animal partner, @Nullable AgeableMob child) {
        fire(player, new Breed(parent, partner, child));
    }
}
