/*
 * Rolls a loot table once per configured roll and gives every resulting stack to the player. claim
 * resolves the id through the server's reloadable registries and stops when the lookup yields the
 * shared empty table. Otherwise it builds fresh gift-context parameters from the player on each
 * roll and passes each stack to the reward context. The title shows the raw table id.
 */
package dev.meltevel.corerpg.quests.reward.types;

import dev.meltevel.corerpg.quests.reward.Reward;
import dev.meltevel.corerpg.quests.reward.RewardContext;
import dev.meltevel.corerpg.quests.reward.RewardType;
import dev.meltevel.corerpg.quests.reward.RewardTypes;
import dev.meltevel.corerpg.quests.schema.Props;
import dev.meltevel.corerpg.quests.schema.ResourceKind;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

/** Rolls a loot table the configured number of times and gives the resulting items. */
public class LootReward extends Reward {
    public Identifier lootTable = Identifier.withDefaultNamespace("chests/simple_dungeon");
    /**
     * Limited to 1..100 by its prop; each roll is an independent draw from the table.
     */
    public int rolls = 1;

    @Override public RewardType<?> type() { return RewardTypes.LOOT; }

    @Override protected void defineProps(Props p) {
        super.defineProps(p); p.category("reward");
        p.resource("loot_table", ResourceKind.LOOT_TABLE, Identifier.withDefaultNamespace("chests/simple_dungeon"),
            () -> lootTable, v -> lootTable = v);
        p.integer("rolls", 1, 1, 100, () -> rolls, v -> rolls = v);
    }

    @Override public void claim(RewardContext ctx) {
        ServerPlayer player = ctx.player();
        LootTable table = player.level().getServer().reloadableRegistries()
            .getLootTable(ResourceKey.create(Registries.LOOT_TABLE, lootTable));
        // An identity check against the shared EMPTY table; a lookup that returns it grants
        // nothing.
        if (table == LootTable.EMPTY) return;
        for (int i = 0; i < rolls; i++) {
            // Parameters are rebuilt on every roll and carry the player's position as origin, the
            // player as this entity, and the player's luck, so luck-aware table entries can use
            // them.
            LootParams params = new LootParams.Builder(player.level())
                .withParameter(LootContextParams.ORIGIN, player.position())
                .withParameter(LootContextParams.THIS_ENTITY, player)
                .withLuck(player.getLuck())
                .create(LootContextParamSets.GIFT);
            // Stacks are passed to ctx.giveItem exactly as the table returns them, with no
            // splitting by max stack size.
            for (ItemStack stack : table.getRandomItems(params)) ctx.giveItem(stack);
        }
    }

    @Override protected Component defaultTitle() { return Component.translatable("corerpg_quests.reward.loot.title", Component.literal(lootTable.toString())); }
}
