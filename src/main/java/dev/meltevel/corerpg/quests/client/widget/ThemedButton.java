/*
 * A button in the quest book's style: a dark body framed in its accent colour, brighter when
 * hovered or focused, with the label centred in cream, or greyed out while the button is
 * inactive. Pressing works as for any Button.
 */
package dev.meltevel.corerpg.quests.client.widget;

import dev.meltevel.corerpg.quests.client.render.Theme;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/** A {@link Button} drawn with an accent colour. */
public class ThemedButton extends Button {
    private final int accent;

    public ThemedButton(int x, int y, int width, int height, Component message, OnPress onPress, int accent) {
        super(x, y, width, height, message, onPress, DEFAULT_NARRATION);
        this.accent = accent;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        boolean lit = active && (isHovered() || isFocused());
        int x = getX(), y = getY(), w = getWidth(), h = getHeight();
        g.fill(x, y, x + w, y + h, lit ? Theme.mix(0xFF241C1C, accent | 0xFF000000, 0.25f) : 0xFF241C1C);
        Theme.outline(g, x, y, w, h, active ? Theme.withAlpha(accent, lit ? 255 : 170) : 0xFF3B2F2B);
        var font = Minecraft.getInstance().font;
        g.centeredText(font, getMessage(), x + w / 2, y + (h - 8) / 2, active ? 0xFFF5E6C8 : 0xFF6A5E54);
    }
}
