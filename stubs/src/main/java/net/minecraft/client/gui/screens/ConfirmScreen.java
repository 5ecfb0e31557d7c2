/* Stand-in for the host's (Minecraft) ConfirmScreen, written from the mod's callers: a question with Yes and No buttons
 * that hands the answer to the callback (Escape answers No). */
package net.minecraft.client.gui.screens;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class ConfirmScreen extends Screen {
    protected final BooleanConsumer callback;
    private final Component message;

    public ConfirmScreen(BooleanConsumer callback, Component title, Component message) {
        super(title);
        this.callback = callback;
        this.message = message;
    }

    @Override
    protected void init() {
        int y = Math.min(height / 2 + 30, height - 30);
        // The labels are literal English here, whereas Minecraft uses its translated Yes and No
        // components.
        addRenderableWidget(Button.builder(Component.literal("Yes"), b -> callback.accept(true))
                .bounds(width / 2 - 105, y, 100, 20).build());
        addRenderableWidget(Button.builder(Component.literal("No"), b -> callback.accept(false))
                .bounds(width / 2 + 5, y, 100, 20).build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(g, mouseX, mouseY, partialTick);
        g.centeredText(font, title, width / 2, height / 2 - 40, 0xFFFFFFFF);
        int y = height / 2 - 24;
        for (var line : font.split(message, width - 50)) {
            g.centeredText(font, line, width / 2, y, 0xFFFFFFFF);
            y += font.lineHeight;
        }
    }

    @Override
    public void onClose() { callback.accept(false); }
}
