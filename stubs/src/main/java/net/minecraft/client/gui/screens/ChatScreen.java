/* Stand-in for the host's (Minecraft) ChatScreen, written from the mod's callers: a chat line; Return sends it as a
 * command ("/...") through the player's connection (plain chat is left to the server side). */
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

public class ChatScreen extends Screen {
    private final String initial;
    private EditBox input;

    public ChatScreen(String initial) {
        super(Component.literal("Chat"));
        this.initial = initial;
    }

    @Override
    protected void init() {
        input = addRenderableWidget(new EditBox(font, 4, height - 12, width - 4, 12, Component.literal("Chat")));
        input.setMaxLength(256);
        input.setBordered(false);
        input.setValue(initial);
        setInitialFocus(input);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (event.key() != 40 && event.key() != 88) return super.keyPressed(event);
        String text = input.getValue().trim();
        if (text.startsWith("/") && minecraft.player != null) minecraft.player.connection.sendCommand(text.substring(1));
        minecraft.gui.setScreen(null);
        return true;
    }

    @Override
    public boolean isPauseScreen() { return false; }
}
