/*
 * Loads the client config, then fills the ClientBridge hooks so that common code can open the
 * quest book at an empty chapter id, open the filter editor for a hand, and read the client's
 * synced book.
 */
package dev.meltevel.corerpg.quests.client;

import dev.meltevel.corerpg.quests.ClientBridge;
import dev.meltevel.corerpg.quests.client.screen.FilterEditorScreen;
import dev.meltevel.corerpg.quests.client.screen.QuestBookScreen;
import dev.meltevel.corerpg.quests.config.CoreConfig;

import net.minecraft.client.Minecraft;

/** Client-side wiring. */
public final class CoreQuestsClient {

    private CoreQuestsClient() {}

    public static void init() {
        CoreConfig.loadClient();
        ClientBridge.openQuestBook = () -> QuestBookScreen.open("");
        ClientBridge.openFilterEditor = hand -> Minecraft.getInstance().gui.setScreen(new FilterEditorScreen(hand));
        ClientBridge.clientBook = ClientQuests::book;
    }
}
