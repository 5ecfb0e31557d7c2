/* Stand-in for the host's (Minecraft) Window, written from the mod's callers: a fixed-size window with a GUI scale. */
package com.mojang.blaze3d.platform;

public class Window {
    private final int width, height, guiScale;

    public Window(int width, int height, int guiScale) {
        this.width = width;
        this.height = height;
        this.guiScale = guiScale;
    }

    public int getScreenWidth() { return width; }
    public int getScreenHeight() { return height; }
    public int getGuiScale() { return guiScale; }
    public int getGuiScaledWidth() { return width / guiScale; }
    public int getGuiScaledHeight() { return height / guiScale; }
}
