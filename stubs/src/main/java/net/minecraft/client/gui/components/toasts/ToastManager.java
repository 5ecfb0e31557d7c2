/* Stand-in for the host's (Minecraft) ToastManager, written from the mod's callers: up to five toasts show at once in
 * the top-right corner, the rest wait in order. Time is client time (50 ms a tick), so runs are repeatable. */
package net.minecraft.client.gui.components.toasts;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public class ToastManager {
    private static final int SLOTS = 5;

    private record Shown(Toast toast, long since) {}

    private final Minecraft minecraft;
    private final List<Shown> visible = new ArrayList<>();
    private final Deque<Toast> queued = new ArrayDeque<>();

    public ToastManager(Minecraft minecraft) { this.minecraft = minecraft; }

    public void addToast(Toast toast) { queued.add(toast); }

    public double getNotificationDisplayTimeMultiplier() { return minecraft.options.notificationDisplayTime; }

    /** The toasts showing now, then the waiting ones. */
    public List<Toast> toasts() {
        List<Toast> all = new ArrayList<>();
        visible.forEach(s -> all.add(s.toast()));
        all.addAll(queued);
        return all;
    }

    public void clear() {
        visible.clear();
        queued.clear();
    }

    /** Updates the toasts showing, drops those that want to hide and lets waiting ones in. */
    public void tick() {
        long now = minecraft.millis();
        visible.removeIf(s -> {
            s.toast().update(this, now - s.since());
            return s.toast().getWantedVisibility() == Toast.Visibility.HIDE;
        });
        while (visible.size() < SLOTS && !queued.isEmpty()) visible.add(new Shown(queued.poll(), now));
    }

    public void extractRenderState(GuiGraphicsExtractor g) {
        int y = 0;
        for (Shown s : visible) {
            Toast t = s.toast();
            g.pose().pushMatrix();
            g.pose().translate(g.guiWidth() - t.width(), y);
            t.extractRenderState(g, minecraft.font, minecraft.millis() - s.since());
            g.pose().popMatrix();
            y += t.height();
        }
    }
}
