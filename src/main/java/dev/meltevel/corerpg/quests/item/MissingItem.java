/*
 * Provides the placeholder item shown when a stored item cannot be resolved. It is named by the id
 * that ItemJson.missingId reads from the stack and carries one fixed gray tooltip line.
 */
package dev.meltevel.corerpg.quests.item;

import dev.meltevel.corerpg.quests.util.ItemJson;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

/**
 * Stands in for a missing item; its name shows the stored item id.
 */
public class MissingItem extends Item {
    public MissingItem(Properties properties) {
        super(properties);
    }

    @Override
    public Component getName(ItemStack stack) {
        String id = ItemJson.missingId(stack);
        // A null or empty stored id shows as ?; otherwise the id becomes the translation's
        // argument, and the whole name is styled red.
        return Component.translatable("item.corerpg_quests.missing_item.named",
                        id == null || id.isEmpty() ? "?" : id)
                .withStyle(ChatFormatting.RED);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, TooltipDisplay display,
            Consumer<Component> tip, TooltipFlag flag) {
        tip.accept(Component.translatable("item.corerpg_quests.missing_item.tooltip")
                .withStyle(ChatFormatting.GRAY));
    }
}
