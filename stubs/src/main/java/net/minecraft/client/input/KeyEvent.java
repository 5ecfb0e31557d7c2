/* Stand-in for the host's (Minecraft) KeyEvent, written from the mod's callers. Key numbers are USB-HID/SDL scancodes. */
package net.minecraft.client.input;

/** A key press: key and keycode both carry the scancode; modifiers use bit 1 shift, 2 ctrl, 4 alt. */
public record KeyEvent(int key, int keycode, int modifiers) {
    public boolean hasControlDown() { return (modifiers & 2) != 0; }
}
