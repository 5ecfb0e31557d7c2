/*
 * The edit box used for restricted input such as hex colours and weights. Its filter is
 * EditBox's own: a value set by code, typed, pasted or left by a deletion that fails the filter
 * is refused, so the box keeps its previous value and the responder only sees accepted values.
 */
package dev.meltevel.corerpg.quests.client.screen;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

/** An {@link EditBox} for input that must pass the filter given to {@code setFilter}. */
public class FilteredEditBox extends EditBox {

    public FilteredEditBox(Font font, int x, int y, int width, int height, Component message) {
        super(font, x, y, width, height, message);
    }
}
