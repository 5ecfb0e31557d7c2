/* Stand-in for the host (Minecraft): a few vanilla advancements (the server's advancement list is built from
 * these). Criteria on the impossible trigger are only granted by commands or the host's `advancement` action. */
package net.minecraft.advancements;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.advancements.triggers.CriteriaTriggers;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class VanillaAdvancements {
    private VanillaAdvancements() {}

    public static List<AdvancementHolder> create() {
        List<AdvancementHolder> out = new ArrayList<>();
        TagKey<Item> fishes = TagKey.create(Registries.ITEM, Identifier.withDefaultNamespace("fishes"));
        // Minecraft completes these from real triggers instead: inventory_changed for story/root,
        // mine_stone and upgrade_tools, changed_dimension for enter_the_nether, nether/root and
        // end/root, and consume_item for husbandry/root.
        add(out, "story/root", null, "crafting_table", CriteriaTriggers.IMPOSSIBLE.createCriterion(x -> true));
        add(out, "story/mine_stone", "story/root", "get_stone", CriteriaTriggers.IMPOSSIBLE.createCriterion(x -> true));
        add(out, "story/upgrade_tools", "story/mine_stone", "stone_pickaxe", CriteriaTriggers.IMPOSSIBLE.createCriterion(x -> true));
        add(out, "story/enter_the_nether", "story/root", "entered_nether", CriteriaTriggers.IMPOSSIBLE.createCriterion(x -> true));
        // In Minecraft adventure/root, kill_a_mob and fishy_business have many criteria, any one
        // of which is enough, but here each has a single criterion.
        add(out, "adventure/root", null, "killed_something", CriteriaTriggers.PLAYER_KILLED_ENTITY.createCriterion(k -> true));
        add(out, "adventure/kill_a_mob", "adventure/root", "killed_enemy", CriteriaTriggers.PLAYER_KILLED_ENTITY.createCriterion(k -> k.entity() instanceof Enemy));
        add(out, "adventure/trade", "adventure/root", "traded", CriteriaTriggers.TRADE.createCriterion(t -> true));
        add(out, "husbandry/root", null, "consumed_item", CriteriaTriggers.IMPOSSIBLE.createCriterion(x -> true));
        add(out, "husbandry/fishy_business", "husbandry/root", "fish",
                CriteriaTriggers.FISHING_ROD_HOOKED.createCriterion(c -> c.items().stream().anyMatch((ItemStack s) -> s.is(fishes))));
        add(out, "nether/root", null, "entered_nether", CriteriaTriggers.IMPOSSIBLE.createCriterion(x -> true));
        add(out, "end/root", null, "entered_end", CriteriaTriggers.IMPOSSIBLE.createCriterion(x -> true));
        return out;
    }

    private static void add(List<AdvancementHolder> out, String path, String parent, String criterion, Criterion<?> c) {
        Map<String, Criterion<?>> criteria = new LinkedHashMap<>();
        criteria.put(criterion, c);
        Identifier id = Identifier.withDefaultNamespace(path);
        Component title = Component.translatable("advancements." + path.replace('/', '.') + ".title");
        out.add(new AdvancementHolder(id, new Advancement(Optional.ofNullable(parent).map(Identifier::withDefaultNamespace), title, Map.copyOf(criteria))));
    }
}
