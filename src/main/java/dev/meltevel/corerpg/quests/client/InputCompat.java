/*
 * Translates the mouse button numbers the input events carry, in SDL numbering (1 left, 2 middle,
 * 3 right, then the side buttons), into the numbering the screens compare against (0 left,
 * 1 right, 2 middle, side buttons from 3 on).
 */
package dev.meltevel.corerpg.quests.client;

/** Input numbering shared by the screens. */
public final class InputCompat {
    private InputCompat() {}

    /** The screen button number for an SDL button number: 1 -> 0, 3 -> 1, 2 -> 2, n -> n - 1. */
    public static int button(int raw) {
        return switch (raw) {
            case 2 -> 2;
            case 3 -> 1;
            default -> raw - 1;
        };
    }
}
