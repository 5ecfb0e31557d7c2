/*
 * Implements an item that stores a filter expression as a string component. Using it opens the
 * filter editor on the client for the hand used. The stack glints, and its tooltip shows the
 * expression, only when that string is non-blank; otherwise the tooltip reports the filter as
 * empty.
 */
package dev.meltevel.corerpg.quests.item;

import dev.meltevel.corerpg.quests.ClientBridge;
import dev.meltevel.corerpg.quests.registry.ModRegistry;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;

/**
 * An item holding a filter expression in a component. Using it opens the
 * filter editor on the client; the stack glints when a filter is set.
 */
public class SmartFilterItem extends Item {
    public SmartFilterItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // The editor opens only on the client, and SUCCESS is returned on both sides without
        // changing the stack.
        if (level.isClientSide()) {
            ClientBridge.openFilterEditor(hand);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        String filter = stack.get(ModRegistry.FILTER_COMPONENT.get());
        // A whitespace-only string counts as no filter, the same test the tooltip uses.
        return filter != null && !filter.isBlank();
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, TooltipDisplay display,
            Consumer<Component> tip, TooltipFlag flag) {
        String filter = stack.get(ModRegistry.FILTER_COMPONENT.get());
        if (filter == null || filter.isBlank()) {
            tip.accept(Component.translatable("item.corerpg_quests.smart_filter.empty")
                    .withStyle(ChatFormatting.GRAY));
        } else {
            tip.accept(Component.translatable("item.corerpg_quests.smart_filter.filter")
                    .withStyle(ChatFormatting.GRAY));
            // long expressions are cut to 120 characters
            String shown = filter.length() > 120 ? filter.substring(0, 117) + "..." : filter;
            // A 150-character expression shows its first 117 characters plus three dots, 120 in
            // all; one of exactly 120 characters is shown whole.
            tip.accept(Component.literal(shown).withStyle(ChatFormatting.YELLOW));
        }
        tip.accept(Component.translatable("item.corerpg_quests.smart_filter.tooltip")
                .withStyle(ChatFormatting.DARK_GRAY));
    }
}
