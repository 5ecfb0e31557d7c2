/* Stand-in for the host (Minecraft): a trigger that, when fired for a player, grants every matching criterion
 * of the server's advancements to that player. */
package net.minecraft.advancements.triggers;

import java.util.Map;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.Criterion;
import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.server.level.ServerPlayer;

public abstract class SimpleCriterionTrigger<C> implements CriterionTrigger<C> {
    @SuppressWarnings("unchecked")
    protected void fire(ServerPlayer player, C context) {
        for (AdvancementHolder holder : player.level().getServer().getAdvancements().getAllAdvancements()) {
            for (Map.Entry<String, Criterion<?>> e : holder.value().criteria().entrySet()) {
                if (e.getValue().trigger() == this && ((Criterion<C>) e.getValue()).test().test(context)) {
                    player.getAdvancements().award(holder, e.getKey());
                }
            }
        }
    }
}
