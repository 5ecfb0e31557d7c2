/*
 * Implements the quest book item. Using it opens the quest book screen on the client through
 * ClientBridge; the server side does nothing, and neither side changes the stack.
 */
package dev.meltevel.corerpg.quests.item;

import dev.meltevel.corerpg.quests.ClientBridge;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

/**
 * The quest book. Using it opens the quest book screen on the client.
 */
public class QuestBookItem extends Item {
    public QuestBookItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // The screen opens only on the client; SUCCESS is returned on both sides.
        if (level.isClientSide()) {
            ClientBridge.openQuestBook();
        }
        return InteractionResult.SUCCESS;
    }
}
