/* Stand-in for the host's (Minecraft) KeyboardHandler, written from the mod's callers: an in-memory clipboard. */
package net.minecraft.client;

public class KeyboardHandler {
    private String clipboard = "";

    public String getClipboard() { return clipboard; }

    public void setClipboard(String text) { clipboard = text == null ? "" : text; }
}
