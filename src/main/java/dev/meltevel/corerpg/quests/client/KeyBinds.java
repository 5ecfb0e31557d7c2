/*
 * Declares the mod's four key mappings under one registered category. ALL gathers them so that a
 * caller can register them together.
 */
package dev.meltevel.corerpg.quests.client;

import dev.meltevel.corerpg.quests.CoreQuests;

import java.util.List;

import net.minecraft.client.KeyMapping;

/** Keybinds; TEAM and CYCLE_TRACKER are unbound by default. */
public final class KeyBinds {
    public static final KeyMapping.Category CATEGORY =
            KeyMapping.Category.register(CoreQuests.id("main"));

    public static final KeyMapping OPEN_BOOK = new KeyMapping(
            "key.corerpg_quests.open_book", 13, CATEGORY);
    /**
     * A key code of -1 leaves TEAM unbound, and CYCLE_TRACKER below is declared the same way.
     */
    public static final KeyMapping TEAM = new KeyMapping(
            "key.corerpg_quests.team", -1, CATEGORY);
    public static final KeyMapping VEIN_MINE = new KeyMapping(
            "key.corerpg_quests.vein_mine", 53, CATEGORY);
    public static final KeyMapping CYCLE_TRACKER = new KeyMapping(
            "key.corerpg_quests.cycle_tracker", -1, CATEGORY);

    public static final List<KeyMapping> ALL = List.of(OPEN_BOOK, TEAM, VEIN_MINE, CYCLE_TRACKER);

    private KeyBinds() {}
}
