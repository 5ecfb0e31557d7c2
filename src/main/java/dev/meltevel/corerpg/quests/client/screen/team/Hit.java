/*
 * A clickable rectangle recorded while a screen draws, with the action to run when a click lands
 * in it. The screens rebuild their list of these every frame and test clicks against it.
 */
package dev.meltevel.corerpg.quests.client.screen.team;

/** A click area at (x, y) of size w by h. */
public record Hit(int x, int y, int w, int h, Runnable action) {

    /** Whether the point lies inside; the left and top edges are inside, the right and bottom not. */
    public boolean contains(double mx, double my) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }
}
