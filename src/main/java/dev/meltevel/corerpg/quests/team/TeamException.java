/*
 * A failure that carries a translation key: the key is the exception message and, with its
 * arguments, a translatable component for players.
 */
package dev.meltevel.corerpg.quests.team;

import net.minecraft.network.chat.Component;

/** A team operation failed because of invalid input or rank. */
public class TeamException extends Exception {

    private final Component message;

    public TeamException(String key, Object... args) {
        super(key);
        this.message = Component.translatable(key, args);
    }

    public Component component() {
        return message;
    }
}
