/* Stand-in for the host's (Minecraft) MultiLineEditBox, written from the mod's callers: a wrapped, scrolling text area
 * with a cursor, a character limit and a value listener. Keys are SDL scancodes. */
package net.minecraft.client.gui.components;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class MultiLineEditBox extends AbstractWidget {
    private final Font font;
    private final Component placeholder;
    private String value = "";
    private int limit = Integer.MAX_VALUE, cursor;
    private double scroll;
    private Consumer<String> listener = s -> {};

    MultiLineEditBox(Font font, int x, int y, int width, int height, Component placeholder, Component message) {
        super(x, y, width, height, message);
        this.font = font;
        this.placeholder = placeholder;
    }

    public static Builder builder() { return new Builder(); }

    public String getValue() { return value; }

    public void setValue(String text) {
        value = text.length() > limit ? text.substring(0, limit) : text;
        cursor = value.length();
        listener.accept(value);
    }

    /**
     * No check on the value here, whereas Minecraft throws IllegalArgumentException for a negative
     * limit.
     */
    public void setCharacterLimit(int limit) { this.limit = limit; }
    public void setValueListener(Consumer<String> listener) { this.listener = listener; }

    private void insert(String text) {
        String add = text.substring(0, Math.min(text.length(), Math.max(0, limit - value.length())));
        if (add.isEmpty()) return;
        value = value.substring(0, cursor) + add + value.substring(cursor);
        cursor += add.length();
        listener.accept(value);
    }

    private void delete(int from, int to) {
        if (from < 0 || to > value.length() || from >= to) return;
        value = value.substring(0, from) + value.substring(to);
        cursor = from;
        listener.accept(value);
    }

    @Override
    public boolean keyPressed(KeyEvent e) {
        if (!isFocused() || !isActive()) return false;
        int lineStart = value.lastIndexOf('\n', cursor - 1) + 1;
        int lineEnd = value.indexOf('\n', cursor) < 0 ? value.length() : value.indexOf('\n', cursor);
        switch (e.key()) {
            case 40, 88 -> insert("\n"); // Return, keypad Enter
            case 42 -> delete(cursor - 1, cursor);
            case 76 -> delete(cursor, cursor + 1);
            case 80 -> cursor = Math.max(0, cursor - 1);
            case 79 -> cursor = Math.min(value.length(), cursor + 1);
            case 74 -> cursor = lineStart;
            case 77 -> cursor = lineEnd;
            // Up, Down, Home and End work on newline-separated lines and character columns here,
            // whereas Minecraft moves along the wrapped display lines and matches the caret's
            // pixel position.
            case 82 -> { // Up: same column on the previous line
                if (lineStart > 0) {
                    int prev = value.lastIndexOf('\n', lineStart - 2) + 1;
                    cursor = Math.min(prev + cursor - lineStart, lineStart - 1);
                }
            }
            case 81 -> { // Down: same column on the next line
                if (lineEnd < value.length()) {
                    int nextEnd = value.indexOf('\n', lineEnd + 1) < 0 ? value.length() : value.indexOf('\n', lineEnd + 1);
                    cursor = Math.min(lineEnd + 1 + cursor - lineStart, nextEnd);
                }
            }
            case 25 -> {
                if (!e.hasControlDown()) return false;
                // The clipboard is inserted unfiltered, so section signs and carriage returns get
                // through, whereas Minecraft filters the pasted text and keeps only the line
                // breaks.
                insert(Minecraft.getInstance().keyboardHandler.getClipboard());
            }
            default -> { return false; }
        }
        return true;
    }

    @Override
    public boolean charTyped(CharacterEvent e) {
        int c = e.codepoint();
        if (!isFocused() || !isActive() || c < ' ' || c == 127 || c == '\u00a7') return false;
        insert(Character.toString(c));
        return true;
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        // Clicking only gives focus here, whereas Minecraft also moves the cursor to the clicked
        // point.
        setFocused(true);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double scrollX, double scrollY) {
        if (!isMouseOver(mx, my)) return false;
        scroll = Math.max(0, scroll - scrollY * font.lineHeight);
        return true;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        int x = getX(), y = getY(), inner = width - 8;
        g.fill(x - 1, y - 1, x + width + 1, y + height + 1, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        g.fill(x, y, x + width, y + height, 0xFF000000);
        g.enableScissor(x + 1, y + 1, x + width - 1, y + height - 1);
        if (value.isEmpty() && !isFocused()) {
            g.text(font, placeholder, x + 4, y + 4, 0xFF707070, true);
        }
        List<String> lines = font.wrap(value, inner);
        List<String> before = font.wrap(value.substring(0, cursor), inner);
        int row = before.size() - 1;
        int maxScroll = Math.max(0, lines.size() * font.lineHeight + 8 - height);
        if (isFocused()) scroll = Math.max(Math.min(scroll, row * font.lineHeight), (row + 1) * font.lineHeight + 8 - height);
        scroll = Math.max(0, Math.min(scroll, maxScroll));
        int top = y + 4 - (int) scroll;
        for (int i = 0; i < lines.size(); i++) {
            if (!value.isEmpty()) g.text(font, lines.get(i), x + 4, top + i * font.lineHeight, 0xFFE0E0E0, true);
        }
        if (isFocused()) {
            int cx = x + 4 + font.width(before.get(row)), cy = top + row * font.lineHeight;
            g.fill(cx, cy - 1, cx + 1, cy + 9, 0xFFD0D0D0);
        }
        g.disableScissor();
    }

    public static final class Builder {
        private int x, y;
        private Component placeholder = Component.empty();

        public Builder setX(int x) { this.x = x; return this; }
        public Builder setY(int y) { this.y = y; return this; }
        public Builder setPlaceholder(Component placeholder) { this.placeholder = placeholder; return this; }

        public MultiLineEditBox build(Font font, int width, int height, Component message) {
            return new MultiLineEditBox(font, x, y, width, height, placeholder, message);
        }
    }
}
