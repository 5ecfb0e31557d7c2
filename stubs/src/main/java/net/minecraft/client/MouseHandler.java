/* Stand-in for the host's (Minecraft) MouseHandler, written from the mod's callers: the cursor in window pixels, and
 * the wheel (onScroll, where the game's window callback lands). */
package net.minecraft.client;

import net.minecraft.world.entity.player.Inventory;

public class MouseHandler {
    private double x, y;

    public double xpos() { return x; }
    public double ypos() { return y; }

    public void setPos(double x, double y) {
        this.x = x;
        this.y = y;
    }

    /** The wheel turned (positive = up / away): the open screen scrolls at the cursor; in the world the hotbar
     * selection moves one slot against the wheel. */
    private void onScroll(long window, double xOffset, double yOffset) {
        Minecraft mc = Minecraft.getInstance();
        double scale = mc.getWindow().getGuiScale();
        if (mc.gui.screen() != null) {
            mc.gui.screen().mouseScrolled(x / scale, y / scale, xOffset, yOffset);
        } else if (mc.player != null && yOffset != 0) {
            Inventory inv = mc.player.getInventory();
            inv.setSelectedSlot(inv.getSelectedSlot() - (int) Math.signum(yOffset));
        }
    }

    /** Delivers a wheel turn as the window does (the stand-in has one window, handle 0). */
    void scroll(double xOffset, double yOffset) { onScroll(0L, xOffset, yOffset); }
}
