/* Stand-in for the host's (Minecraft) Button, written from the mod's callers: runs its action on a left click or on
 * Enter/Space while focused. */
package net.minecraft.client.gui.components;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public class Button extends AbstractWidget {
    public interface OnPress { void onPress(Button button); }

    public interface CreateNarration { MutableComponent createNarrationMessage(Supplier<MutableComponent> message); }

    protected static final CreateNarration DEFAULT_NARRATION = Supplier::get;

    protected final OnPress onPress;

    /**
     * The narration argument is ignored here; Minecraft's Button keeps it and uses it to build the
     * widget's narration text.
     */
    protected Button(int x, int y, int width, int height, Component message, OnPress onPress, CreateNarration narration) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    public static Builder builder(Component message, OnPress onPress) { return new Builder(message, onPress); }

    public void onPress() { onPress.onPress(this); }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) { onPress(); }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Return, Space, keypad Enter
        if (!isActive() || !isFocused() || (event.key() != 40 && event.key() != 44 && event.key() != 88)) return false;
        onPress();
        return true;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        int x = getX(), y = getY();
        // Flat colour fills here; Minecraft draws the button from its normal, highlighted and
        // disabled sprite textures.
        g.fill(x, y, x + width, y + height, !active ? 0xFF2A2A2A : isHovered || isFocused() ? 0xFF6A6A8A : 0xFF555555);
        g.outline(x, y, width, height, isHovered && active ? 0xFFFFFFFF : 0xFF000000);
        var font = Minecraft.getInstance().font;
        g.centeredText(font, message, x + width / 2, y + (height - 8) / 2, active ? 0xFFFFFFFF : 0xFFA0A0A0);
    }

    public static final class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x, y, width = 150, height = 20;

        Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder bounds(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public Button build() {
            return new Button(x, y, width, height, message, onPress, DEFAULT_NARRATION);
        }
    }
}
