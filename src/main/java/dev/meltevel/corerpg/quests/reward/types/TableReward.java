/*
 * Grants rewards from a table looked up by id in the owning quest book, in one of three fixed
 * modes. The mode is set only through the static factories and picks the reward type, the claim
 * behaviour and the title key. The table is found again on every call through the book, so a
 * missing book or id makes claim grant nothing and the tooltip show an error line. The tooltip
 * lists entries, with chances in random mode.
 */
package dev.meltevel.corerpg.quests.reward.types;

import dev.meltevel.corerpg.quests.book.Icon;
import dev.meltevel.corerpg.quests.book.QuestBook;
import dev.meltevel.corerpg.quests.book.RewardTable;
import dev.meltevel.corerpg.quests.reward.Reward;
import dev.meltevel.corerpg.quests.reward.RewardContext;
import dev.meltevel.corerpg.quests.reward.RewardType;
import dev.meltevel.corerpg.quests.reward.RewardTypes;
import dev.meltevel.corerpg.quests.schema.Props;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/**
 * Rewards that point at a {@link RewardTable} in the book. All three modes share this
 * class, distinguished by {@link Mode}:
 * <ul>
 *   <li>{@link Mode#RANDOM} — the table is rolled with the player's RNG and the results are granted.</li>
 *   <li>{@link Mode#CHOICE} — the player chooses one entry at the moment of claiming.</li>
 *   <li>{@link Mode#ALL} — every entry is granted.</li>
 * </ul>
 */
public class TableReward extends Reward {
    public enum Mode { RANDOM, CHOICE, ALL }

    /**
     * Final and set only by the private constructor, so a reward's mode cannot change after
     * creation.
     */
    private final Mode mode;
    public String tableId = "";

    private TableReward(Mode mode) { this.mode = mode; }

    public static TableReward random() { return new TableReward(Mode.RANDOM); }
    public static TableReward choice() { return new TableReward(Mode.CHOICE); }
    public static TableReward all() { return new TableReward(Mode.ALL); }

    public Mode mode() { return mode; }

    /**
     * Each mode maps to its own RewardType, so the three modes register as separate reward types
     * even though they share this class.
     */
    @Override public RewardType<?> type() {
        return switch (mode) {
            case RANDOM -> RewardTypes.RANDOM;
            case CHOICE -> RewardTypes.CHOICE;
            case ALL -> RewardTypes.ALL_TABLE;
        };
    }

    @Override protected void defineProps(Props p) {
        super.defineProps(p); p.category("reward");
        p.id("table", () -> tableId, v -> tableId = v);
    }

    /**
     * Not cached: the result is null when the reward has no book or when book.table returns null
     * for the id.
     */
    public @Nullable RewardTable table() {
        QuestBook book = book();
        return book == null ? null : book.table(tableId);
    }

    /**
     * Only CHOICE mode requires a player choice before claiming.
     */
    @Override public boolean needsChoice() { return mode == Mode.CHOICE; }

    @Override public void claim(RewardContext ctx) {
        RewardTable table = table();
        if (table == null) return;
        switch (mode) {
            // Each rolled reward is claimed with the same context, so nested rewards grant to the
            // same player.
            case RANDOM -> table.roll(ctx.player().getRandom()).forEach(r -> r.claim(ctx));
            case CHOICE -> {
                int choice = ctx.choice();
                // An index outside the entry list, negative included, grants nothing; with 3
                // entries a choice of 3 is ignored.
                if (choice >= 0 && choice < table.entries.size()) table.entries.get(choice).reward.claim(ctx);
            }
            case ALL -> table.entries.forEach(e -> e.reward.claim(ctx));
        }
    }

    @Override protected Component defaultTitle() {
        RewardTable table = table();
        Component name = table == null ? Component.literal(tableId) : table.displayTitle();
        // The key is built from the lower-cased mode name, so RANDOM gives
        // "corerpg_quests.reward.random.title".
        return Component.translatable("corerpg_quests.reward." + mode.name().toLowerCase(Locale.ROOT) + ".title", name);
    }

    @Override protected Icon defaultIcon() {
        RewardTable table = table();
        return table == null ? super.defaultIcon() : table.displayIcon();
    }

    @Override public void addTooltip(List<Component> lines) {
        RewardTable table = table();
        if (table == null) { lines.add(Component.translatable("corerpg_quests.reward.table.missing", tableId).withStyle(ChatFormatting.RED)); return; }
        if (table.hideTooltip) return;
        // At most 12 entries are listed. Because shown++ is tested before the line is added, the
        // 13th entry triggers the "more" line instead; a 15-entry table shows 12 lines and then
        // "more" with 3.
        int shown = 0;
        for (RewardTable.Entry entry : table.entries) {
            if (shown++ >= 12) { lines.add(Component.translatable("corerpg_quests.reward.table.more", table.entries.size() - 12).withStyle(ChatFormatting.DARK_GRAY)); break; }
            Component line = Component.literal("• ").withStyle(ChatFormatting.DARK_GRAY)
                .append(entry.reward.displayTitle().copy().withStyle(ChatFormatting.GRAY));
            // The chance is formatted with one decimal in the root locale, so the decimal mark
            // does not change with the system locale.
            if (mode == Mode.RANDOM) line = line.copy().append(Component.literal(String.format(Locale.ROOT, " (%.1f%%)", table.chance(entry))).withStyle(ChatFormatting.DARK_GRAY));
            lines.add(line);
        }
    }
}
