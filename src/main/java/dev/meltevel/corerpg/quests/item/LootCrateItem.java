/*
 * Implements the loot crate item, whose stack carries the id of a reward table in a component. The
 * table is resolved against a quest book on demand. The client-side book supplies the name, color,
 * glint and the list of crates to show, and the server's book is used when a crate is opened.
 * Opening a crate on the server rolls the table once per crate, plays one sound and consumes the
 * opened crates.
 */
package dev.meltevel.corerpg.quests.item;

import dev.meltevel.corerpg.quests.ClientBridge;
import dev.meltevel.corerpg.quests.book.QuestBook;
import dev.meltevel.corerpg.quests.book.RewardTable;
import dev.meltevel.corerpg.quests.registry.ModRegistry;
import dev.meltevel.corerpg.quests.server.ServerQuests;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * A loot crate item. The id of its {@link RewardTable} is stored in a data
 * component, so the crate's name, color and glint come from the table.
 *
 * <p>Use opens the crate server-side and rolls its rewards.
 */
public class LootCrateItem extends Item {
    public LootCrateItem(Properties properties) {
        super(properties);
    }

    /** The crate item for a table. */
    public static ItemStack of(RewardTable table) {
        ItemStack stack = new ItemStack(ModRegistry.LOOT_CRATE.get());
        // Only the table id is stored, so later changes to the table show up without rebuilding
        // the stack.
        stack.set(ModRegistry.LOOT_CRATE_COMPONENT.get(), table.id());
        return stack;
    }

    /** The table a crate stack refers to, or null. */
    @Nullable public static RewardTable table(ItemStack stack, @Nullable QuestBook book) {
        String id = stack.get(ModRegistry.LOOT_CRATE_COMPONENT.get());
        // Yields null when the stack has no table id, when no book is given, or when the book does
        // not resolve the id.
        return id == null || book == null ? null : book.table(id);
    }

    /** Pushes the crate of every crate-enabled table into the given output. */
    public static void addCrates(Consumer<ItemStack> output) {
        // Uses the client-side book; with none loaded, nothing is output.
        QuestBook book = ClientBridge.anyBook();
        if (book == null) return;
        for (RewardTable table : book.tables) {
            if (table.lootCrate) output.accept(of(table));
        }
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // On the client, or for a player that is not a ServerPlayer, nothing happens and SUCCESS
        // is returned; all real work is server-side.
        if (level.isClientSide() || !(player instanceof ServerPlayer sp))
            return InteractionResult.SUCCESS;
        ServerQuests sq = ServerQuests.getOrNull();
        RewardTable table = sq == null ? null : table(stack, sq.book());
        // A missing server state, missing component or unknown table all end here with a red
        // overlay message and FAIL, consuming nothing.
        if (table == null) {
            sp.sendOverlayMessage(Component.translatable("item.corerpg_quests.loot_crate.missing")
                    .withStyle(ChatFormatting.RED));
            return InteractionResult.FAIL;
        }
        // shift-use opens the whole stack of crates at once
        int count = player.isShiftKeyDown() ? stack.getCount() : 1;
        // Each openCrate call rolls the table once: sneaking with a stack of 5 gives 5 rolls and
        // consumes 5 crates, while a plain use gives 1.
        for (int i = 0; i < count; i++) sq.engine().openCrate(sp, table);
        // The sound plays once however many crates were opened; passing null as the player
        // excludes no one from hearing it.
        level.playSound(null, player.blockPosition(), SoundEvents.CHEST_OPEN,
                SoundSource.PLAYERS, 0.6f, 1.1f);
        stack.consume(count, player);
        return InteractionResult.CONSUME;
    }

    @Override
    public Component getName(ItemStack stack) {
        RewardTable table = table(stack, ClientBridge.anyBook());
        // Without a resolvable table, the crate falls back to the item's default name.
        if (table == null) return super.getName(stack);
        // The table's name is copied before styling so the stored component is left unchanged,
        // then colored with crateColor as an RGB value.
        return table.crateDisplayName().copy()
                .withStyle(s -> s.withColor(TextColor.fromRgb(table.crateColor)));
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        RewardTable table = table(stack, ClientBridge.anyBook());
        return table != null && table.crateGlow;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, TooltipDisplay display,
            Consumer<Component> tip, TooltipFlag flag) {
        // The tooltip is the same two fixed lines for every crate, whatever its table.
        tip.accept(Component.translatable("item.corerpg_quests.loot_crate.tooltip")
                .withStyle(ChatFormatting.GRAY));
        tip.accept(Component.translatable("item.corerpg_quests.loot_crate.tooltip_shift")
                .withStyle(ChatFormatting.DARK_GRAY));
    }
}
