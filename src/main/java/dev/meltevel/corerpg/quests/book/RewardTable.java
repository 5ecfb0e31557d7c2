/*
 * Models a reusable weighted loot pool that is also a book object, with its entries stored as
 * children. Its settings (roll count, empty weight, tooltip hiding, crate look and mob drop
 * chances) go through the inherited Props mechanism. Entries are written as the reward's own JSON
 * plus a weight key, and are rebuilt from that shape on read, skipping unknown reward types. roll
 * and chance both divide by totalWeight, which is the empty weight plus every entry weight, so an
 * empty roll and the entries compete in the same pool.
 */
package dev.meltevel.corerpg.quests.book;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import dev.meltevel.corerpg.quests.CoreQuests;
import dev.meltevel.corerpg.quests.reward.Reward;
import dev.meltevel.corerpg.quests.reward.RewardTypes;
import dev.meltevel.corerpg.quests.schema.JsonCtx;
import dev.meltevel.corerpg.quests.schema.Props;
import dev.meltevel.corerpg.quests.util.TextUtil;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Items;

/**
 * A reusable weighted loot pool. Each roll picks one entry by weight, or nothing
 * when the empty weight wins.
 */
public final class RewardTable extends QuestObject {
    /**
     * This is set only by the constructor and returned by book().
     */
    QuestBook book;
    
    /** How many times the table is rolled when it is awarded. */
    public int rolls = 1;

    /** Extra weight added to every roll, as "nothing happens": the chance of an
     *  empty roll is {@code emptyWeight / totalWeight}. Zero (the default) means
     *  every roll picks a reward. */
    public double emptyWeight = 0.0;

    /** Whether the table's contents are kept out of tooltips. */
    public boolean hideTooltip = false;

    /** Whether the table is offered as a loot crate. */
    public boolean lootCrate = false;

    /** The crate's own name — blank falls back to the table's display title. */
    public String crateName = "";

    /** The crate's colour (RGB). */
    public int crateColor = 0xFFFFFF;

    /** Whether the crate glows. */
    public boolean crateGlow = false;

    // ---- Wild drops ----

    /** Drop chance for passive mobs, as a 0..100 percentage. */
    public double passiveDropChance = 0.0;

    /** Drop chance for hostile mobs, as a 0..100 percentage. */
    public double monsterDropChance = 0.0;

    /** Drop chance for bosses, as a 0..100 percentage. */
    public double bossDropChance = 0.0;

    /** The weighted entries — each a reward and its weight. */
    public final List<Entry> entries = new ArrayList<>();

    public RewardTable(QuestBook book) {
        this.book = book;
    }

    /** A weighted entry. */
    public static final class Entry {
        public double weight;
        public final Reward reward;

        public Entry(double weight, Reward reward) {
            this.weight = weight;
            this.reward = reward;
        }
    }

    @Override
    public ObjectKind kind() {
        return ObjectKind.TABLE;
    }

    @Override
    public QuestBook book() {
        return book;
    }

    @Override
    protected Component defaultTitle() {
        return Component.translatable("corerpg_quests.reward_table");
    }

    @Override
    protected Icon defaultIcon() {
        return Icon.of(Items.CHEST);
    }

    @Override
    protected void defineProps(Props p) {
        super.defineProps(p);
        // Rolls are declared with default 1 and a range of 1 to 1000, and the empty weight with a
        // range of 0 to 1e6.
        p.integer("rolls", 1, 1, 1000, () -> rolls, v -> rolls = v);
        p.decimal("empty_weight", 0, 0, 1e6, () -> emptyWeight, v -> emptyWeight = v);
        p.bool("hide_tooltip", false, () -> hideTooltip, v -> hideTooltip = v);
        p.category("loot_crate");
        p.bool("loot_crate", false, () -> lootCrate, v -> lootCrate = v);
        p.string("crate_name", "", () -> crateName, v -> crateName = v);
        p.color("crate_color", 0xFFFFFF, () -> crateColor, v -> crateColor = v);
        p.bool("crate_glow", false, () -> crateGlow, v -> crateGlow = v);
        // Each drop chance is declared as a percentage from 0 to 100 with default 0.
        p.decimal("passive_drop_chance", 0.0, 0.0, 100.0, () -> passiveDropChance, v -> passiveDropChance = v);
        p.decimal("monster_drop_chance", 0.0, 0.0, 100.0, () -> monsterDropChance, v -> monsterDropChance = v);
        p.decimal("boss_drop_chance", 0.0, 0.0, 100.0, () -> bossDropChance, v -> bossDropChance = v);
    }

    @Override
    protected void writeChildren(JsonObject j, JsonCtx ctx) {
        JsonArray arr = new JsonArray();
        for (Entry e : entries) {
            // The weight is added into the reward's own object rather than a wrapper, which is the
            // shape readChildren reads back.
            JsonObject o = e.reward.toJson(ctx);
            o.addProperty("weight", e.weight);
            arr.add(o);
        }
        j.add("entries", arr);
    }

    @Override
    protected void readChildren(JsonObject j, JsonCtx ctx) {
        // Entries are cleared first so that rereading a table replaces its contents instead of
        // appending.
        entries.clear();
        if (j.has("entries")) {
            for (JsonElement el : j.getAsJsonArray("entries")) {
                JsonObject o = el.getAsJsonObject();
                Reward reward = RewardTypes.read(o, ctx);
                if (reward == null) {
                    // One unknown type must not lose the rest of the table.
                    CoreQuests.LOG.warn("Reward table '{}': skipped an entry of unknown type {}", id, o.get("type"));
                    continue;
                }
                // This gives each reward a link back to the table that owns it.
                reward.table = this;
                // A missing weight counts as 1. Negative weights are clamped to 0, so they can
                // never win and never shrink the total.
                double weight = o.has("weight") ? o.get("weight").getAsDouble() : 1.0;
                entries.add(new Entry(Math.max(0.0, weight), reward));
            }
        }
    }

    public static RewardTable read(QuestBook book, JsonObject j, JsonCtx ctx) {
        RewardTable table = new RewardTable(book);
        // A missing id becomes the empty string.
        table.setIdInternal(j.has("id") ? j.get("id").getAsString() : "");
        table.fromJson(j, ctx);
        return table;
    }

    /** The empty weight (see {@link #emptyWeight}) plus every entry's weight. */
    public double totalWeight() {
        double total = emptyWeight;
        for (Entry e : entries) {
            total += e.weight;
        }
        return total;
    }

    /**
     * Rolls the table {@link #rolls} times, returning every rewarded entry — an
     * empty weight win contributes nothing, and the same entry can win repeatedly.
     */
    public List<Reward> roll(RandomSource random) {
        List<Reward> result = new ArrayList<>();
        double total = totalWeight();
        // With no entries, or nothing positive to pick from, no random numbers are drawn and the
        // result is empty.
        if (total <= 0.0 || entries.isEmpty()) {
            return result;
        }
        for (int i = 0; i < rolls; i++) {
            // For example, entry weights 3 and 1 with emptyWeight 1 give a total of 5. A pick of
            // 3.5 leaves 0.5 after the first entry and -0.5 after the second, so the second entry
            // wins. A pick of 4.2 leaves 0.2 after both entries, so no entry wins and the roll is
            // empty.
            double pick = random.nextDouble() * total;
            for (Entry e : entries) {
                // A zero-weight entry never wins, because pick starts at zero or above and
                // subtracting 0 cannot drive it below zero.
                pick -= e.weight;
                if (pick < 0.0) {
                    result.add(e.reward);
                    break;
                }
            }
            // Falling through = the empty weight won this roll.
        }
        return result;
    }

    /** The chance, as a 0..100 percentage, of the given entry winning a single roll. */
    public double chance(Entry entry) {
        double total = totalWeight();
        // With the weights above, the first entry gives 3 × 100 / 5 = 60, and the empty weight's
        // share of 20 is not reported by this method.
        return total <= 0.0 ? 0.0 : entry.weight * 100.0 / total;
    }

    /** The crate's name for display — own name, else the table's title. */
    public Component crateDisplayName() {
        // A crate name of only spaces also counts as blank.
        return crateName.isBlank() ? displayTitle() : TextUtil.format(crateName);
    }
}
