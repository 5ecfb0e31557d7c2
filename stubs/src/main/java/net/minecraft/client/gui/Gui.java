/* Stand-in for the host's (Minecraft) Gui, written from the mod's callers: the open screen, the HUD (overlay message and
 * the HUD layers loaders attach) and the toasts. */
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.toasts.ToastManager;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class Gui {
    private final Minecraft minecraft;
    private final ToastManager toasts;
    public final Hud hud = new Hud();
    private Screen screen;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
        this.toasts = new ToastManager(minecraft);
    }

    public Screen screen() { return screen; }

    /** Closes the current screen and opens the given one (null: back to the game), sized to the window. */
    public void setScreen(Screen next) {
        if (screen != null && screen != next) screen.removed();
        screen = next;
        KeyMapping.releaseAll();
        if (next != null) next.init(minecraft.getWindow().getGuiScaledWidth(), minecraft.getWindow().getGuiScaledHeight());
    }

    public ToastManager toastManager() { return toasts; }

    public static final class Hud {
        private final List<BiConsumer<GuiGraphicsExtractor, DeltaTracker>> layers = new ArrayList<>();
        private boolean hidden;
        private final List<Component> chat = new ArrayList<>();
        private Component overlay;
        private int overlayTicks, chatTicks;

        public boolean isHidden() { return hidden; }
        public void setHidden(boolean hidden) { this.hidden = hidden; }

        /** The action-bar text shown for three seconds above the hotbar. */
        public void setOverlayMessage(Component message, boolean animate) {
            overlay = message;
            overlayTicks = 60;
        }

        public Component overlayMessage() { return overlayTicks > 0 ? overlay : null; }

        /** A chat line; the last five show bottom-left for ten seconds after the newest. */
        public void addChat(Component line) {
            chat.add(line);
            chatTicks = 200;
        }

        public List<Component> chat() { return chat; }

        /** A HUD layer drawn after the vanilla ones (loaders attach mod HUD elements here). */
        public void addLayer(BiConsumer<GuiGraphicsExtractor, DeltaTracker> layer) { layers.add(layer); }

        public void tick() {
            if (overlayTicks > 0) overlayTicks--;
            if (chatTicks > 0) chatTicks--;
        }

        public void extractRenderState(GuiGraphicsExtractor g, Font font, DeltaTracker delta) {
            if (hidden) return;
            if (overlayTicks > 0) g.centeredText(font, overlay, g.guiWidth() / 2, g.guiHeight() - 68, 0xFFFFFFFF);
            for (int i = Math.max(0, chat.size() - 5), y = g.guiHeight() - 40 - 9 * (chat.size() - i); chatTicks > 0 && i < chat.size(); i++, y += 9) {
                g.fill(2, y - 1, 322, y + 8, 0x80000000);
                g.text(font, chat.get(i), 4, y, 0xFFFFFFFF, true);
            }
            for (var layer : layers) layer.accept(g, delta);
        }
    }
}
