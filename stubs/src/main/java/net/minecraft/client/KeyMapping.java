/* Stand-in for the host's (Minecraft) KeyMapping, written from the mod's callers. Every mapping registers itself by
 * name; key numbers are USB-HID/SDL scancodes, -1 is unbound. A press queues a click and holds the key down. */
package net.minecraft.client;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.resources.Identifier;

public class KeyMapping {
    public record Category(Identifier id) {
        public static Category register(Identifier id) { return new Category(id); }
    }

    private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();

    private final String name;
    private final Category category;
    private int key;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name, int key, Category category) {
        this.name = name;
        this.key = key;
        this.category = category;
        ALL.put(name, this);
    }

    public static Collection<KeyMapping> all() { return ALL.values(); }

    /** The mapping with this name, or whose name ends with "." + name (e.g. "open_book"); null if none. */
    public static KeyMapping get(String name) {
        if (ALL.containsKey(name)) return ALL.get(name);
        for (KeyMapping k : ALL.values()) if (k.name.endsWith("." + name)) return k;
        return null;
    }

    /** A key went down: each mapping on it queues a click and is held. */
    public static void click(int key) {
        for (KeyMapping k : ALL.values()) if (k.key == key && key != -1) { k.clickCount++; k.down = true; }
    }

    public static void set(int key, boolean down) {
        for (KeyMapping k : ALL.values()) if (k.key == key && key != -1) k.down = down;
    }

    public static void releaseAll() {
        for (KeyMapping k : ALL.values()) k.down = false;
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    /** Queues one click and holds the mapping down, as pressing its key does. */
    public void press() {
        clickCount++;
        down = true;
    }

    public boolean isDown() { return down; }
    public void setDown(boolean down) { this.down = down; }
    public boolean matches(KeyEvent event) { return key != -1 && event.key() == key; }
    public String getName() { return name; }
    public Category getCategory() { return category; }
    public int getKey() { return key; }
    public void setKey(int key) { this.key = key; }
}
