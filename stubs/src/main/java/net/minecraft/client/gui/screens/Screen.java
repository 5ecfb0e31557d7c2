/* Stand-in for the host's (Minecraft) Screen, written from the mod's callers. extractRenderState draws the background
 * first, then the renderable widgets. Input goes to the widget under the mouse or the focused one; Escape (scancode 41)
 * closes. */
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public abstract class Screen {
    protected final Component title;
    public int width, height;
    protected Minecraft minecraft;
    protected Font font;
    private final List<AbstractWidget> children = new ArrayList<>();
    private final List<AbstractWidget> renderables = new ArrayList<>();
    private AbstractWidget focused;
    private boolean dragging;

    protected Screen(Component title) { this.title = title; }

    public Component getTitle() { return title; }

    /** Sizes the screen and builds its widgets (called when it is opened or resized). */
    public void init(int width, int height) {
        this.minecraft = Minecraft.getInstance();
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        rebuildWidgets();
    }

    protected void init() {}

    protected void rebuildWidgets() {
        clearWidgets();
        init();
    }

    public void tick() {}

    public void removed() {}

    public void onClose() { minecraft.gui.setScreen(null); }

    public boolean isPauseScreen() { return true; }

    public boolean shouldCloseOnEsc() { return true; }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        renderables.add(widget);
        children.add(widget);
        return widget;
    }

    protected <T extends AbstractWidget> T addWidget(T widget) {
        children.add(widget);
        return widget;
    }

    protected void removeWidget(AbstractWidget widget) {
        children.remove(widget);
        renderables.remove(widget);
        if (focused == widget) setFocused(null);
    }

    protected void clearWidgets() {
        children.clear();
        renderables.clear();
        setFocused(null);
    }

    public List<AbstractWidget> children() { return children; }

    public AbstractWidget getFocused() { return focused; }

    /** Moves focus, telling the old and the new widget. */
    public void setFocused(AbstractWidget widget) {
        if (focused != null && focused != widget) focused.setFocused(false);
        if (widget != null) widget.setFocused(true);
        focused = widget;
    }

    protected void setInitialFocus(AbstractWidget widget) { setFocused(widget); }

    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        extractBackground(g, mouseX, mouseY, partialTick);
        for (AbstractWidget w : List.copyOf(renderables)) w.extractRenderState(g, mouseX, mouseY, partialTick);
    }

    /** Darkens what is behind the screen. */
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // Only the translucent gradient is painted here, whereas Minecraft also blurs the world
        // behind the screen when in game.
        g.fillGradient(0, 0, width, height, 0xC0101010, 0xD0101010);
    }

    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        for (AbstractWidget w : List.copyOf(children)) {
            if (w.mouseClicked(event, doubleClick)) {
                setFocused(w);
                if (event.button() == MouseButtonEvent.LEFT) dragging = true;
                return true;
            }
        }
        return false;
    }

    public boolean mouseReleased(MouseButtonEvent event) {
        boolean wasDragging = dragging;
        dragging = false;
        return wasDragging && focused != null && focused.mouseReleased(event);
    }

    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        return dragging && focused != null && focused.mouseDragged(event, dx, dy);
    }

    public boolean mouseScrolled(double mx, double my, double scrollX, double scrollY) {
        for (AbstractWidget w : List.copyOf(children)) {
            // Each child under the mouse is tried until one accepts the scroll, whereas Minecraft
            // passes it only to the first child under the mouse.
            if (w.isMouseOver(mx, my) && w.mouseScrolled(mx, my, scrollX, scrollY)) return true;
        }
        return false;
    }

    public boolean keyPressed(KeyEvent event) {
        if (event.key() == 41 && shouldCloseOnEsc()) {
            onClose();
            return true;
        }
        // Keys only reach the focused widget here, whereas Minecraft also handles Tab and arrow
        // keys to move focus between widgets.
        return focused != null && focused.keyPressed(event);
    }

    public boolean keyReleased(KeyEvent event) { return false; }

    public boolean charTyped(CharacterEvent event) { return focused != null && focused.charTyped(event); }

    /** The lines an item's tooltip shows. */
    public static List<Component> getTooltipFromItem(Minecraft mc, ItemStack stack) {
        return stack.getTooltipLines(Item.TooltipContext.of(mc.level), mc.player,
                mc.options.advancedItemTooltips ? TooltipFlag.ADVANCED : TooltipFlag.NORMAL);
    }
}
