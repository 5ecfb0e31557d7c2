/*
 * Adapts Screen so subclasses override a four-argument renderBackground and a four-argument
 * mouseScrolled: the overridden m_88315_ and m_6050_ forward into these hooks, whose default
 * bodies fall back to the superclass methods.
 */
package dev.meltevel.corerpg.quests.client.screen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Base screen that routes rendering through a four-argument {@code renderBackground} and
 * scrolling through a four-argument {@code mouseScrolled}, so subclasses override those forms.
 */
public abstract class CompatScreen extends Screen {
    protected CompatScreen(Component title) {
        super(title);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The background hook runs before super.m_88315_, so everything the superclass draws comes
        // after it.
        renderBackground(g, mouseX, mouseY, partialTick);
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.m_280273_(g);
    }

    @Override
    public final boolean m_6050_(double mouseX, double mouseY, double delta) {
        return mouseScrolled(mouseX, mouseY, 0D, delta);
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return super.m_6050_(mouseX, mouseY, scrollY);
    }
}
