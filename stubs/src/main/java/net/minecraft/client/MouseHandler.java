/* Stand-in for the host's (Minecraft) MouseHandler, written from the mod's callers: the cursor in window pixels. */
package net.minecraft.client;

public class MouseHandler {
    private double x, y;

    public double xpos() { return x; }
    public double ypos() { return y; }

    public void setPos(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
