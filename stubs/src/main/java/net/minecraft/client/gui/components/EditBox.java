/* Stand-in for the host's (Minecraft) EditBox, written from the mod's callers: a one-line text field with a cursor,
 * max length, filter and responder. Keys are SDL scancodes. */
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32, cursor, displayPos;
    private boolean bordered = true;
    private int textColor = 0xFFE0E0E0;
    private Component hint;
    private Consumer<String> responder;
    private Predicate<String> filter = s -> true;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() { return value; }

    public void setValue(String text) {
        if (!filter.test(text)) return;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = value.length();
        changed();
    }

    public void setMaxLength(int max) {
        maxLength = max;
        if (value.length() > max) {
            value = value.substring(0, max);
            changed();
        }
        cursor = Math.min(cursor, value.length());
    }

    public void setResponder(Consumer<String> responder) { this.responder = responder; }
    public void setFilter(Predicate<String> filter) { this.filter = filter; }
    public void setBordered(boolean bordered) { this.bordered = bordered; }
    public void setTextColor(int color) { textColor = color; }
    public void setHint(Component hint) { this.hint = hint; }
    /**
     * The select flag is ignored and the stub has no selection at all; in Minecraft, passing true
     * extends a text selection to the start.
     */
    public void moveCursorToStart(boolean select) { cursor = 0; }

    /** Inserts at the cursor, cut to the max length; nothing happens when the filter refuses the result. */
    public void insertText(String text) {
        String add = text.substring(0, Math.min(text.length(), Math.max(0, maxLength - value.length())));
        String next = value.substring(0, cursor) + add + value.substring(cursor);
        if (add.isEmpty() || !filter.test(next)) return;
        value = next;
        cursor += add.length();
        changed();
    }

    private void delete(int from, int to) {
        if (from < 0 || to > value.length() || from >= to) return;
        String next = value.substring(0, from) + value.substring(to);
        if (!filter.test(next)) return;
        value = next;
        cursor = from;
        changed();
    }

    private void changed() {
        if (responder != null) responder.accept(value);
    }

    private boolean canConsumeInput() { return isActive() && isFocused(); }

    @Override
    public boolean keyPressed(KeyEvent e) {
        if (!canConsumeInput()) return false;
        switch (e.key()) {
            case 42 -> delete(cursor - 1, cursor); // Backspace
            case 76 -> delete(cursor, cursor + 1); // Delete
            case 80 -> cursor = Math.max(0, cursor - 1); // Left
            case 79 -> cursor = Math.min(value.length(), cursor + 1); // Right
            case 74 -> cursor = 0; // Home
            case 77 -> cursor = value.length(); // End
            case 25 -> { // Ctrl+V
                if (!e.hasControlDown()) return false;
                insertText(Minecraft.getInstance().keyboardHandler.getClipboard().replaceAll("[\\n\\r\u00a7]", ""));
            }
            default -> { return false; }
        }
        return true;
    }

    @Override
    public boolean charTyped(CharacterEvent e) {
        int c = e.codepoint();
        if (!canConsumeInput() || c < ' ' || c == 127 || c == '\u00a7') return false;
        insertText(Character.toString(c));
        return true;
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        int textX = bordered ? getX() + 4 : getX();
        // The column is derived from the fixed Font.CHAR_WIDTH, whereas Minecraft measures the
        // real glyph widths of the visible text to find the character clicked.
        cursor = Math.max(0, Math.min(value.length(), displayPos + (int) ((event.x() - textX) / Font.CHAR_WIDTH)));
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        int x = getX(), y = getY();
        if (bordered) {
            // Plain fills stand in for the text-field sprites that Minecraft draws as the border
            // and background.
            g.fill(x - 1, y - 1, x + width + 1, y + height + 1, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
            g.fill(x, y, x + width, y + height, 0xFF000000);
        }
        int tx = bordered ? x + 4 : x, ty = bordered ? y + (height - 8) / 2 : y;
        int inner = bordered ? width - 8 : width;
        displayPos = Math.min(displayPos, cursor);
        while (font.width(value.substring(displayPos, cursor)) > inner) displayPos++;
        if (value.isEmpty() && hint != null && !isFocused()) {
            g.text(font, hint, tx, ty, 0xFF707070, true);
        } else {
            g.text(font, font.plainSubstrByWidth(value.substring(displayPos), inner), tx, ty, active ? textColor : 0xFF707070, true);
        }
        // The caret is drawn solid on every frame while focused, whereas Minecraft's caret blinks.
        if (isFocused()) {
            int cx = tx + font.width(value.substring(displayPos, cursor));
            g.fill(cx, ty - 1, cx + 1, ty + 9, 0xFFD0D0D0);
        }
    }
}
