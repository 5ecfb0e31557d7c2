/*
 * Edits a list of text lines in a multi-line edit box on the left and redraws a formatted preview
 * of the same text on the right every frame. init rebuilds the box on each resize, carrying over
 * the text typed so far, and adds buttons that type formatting codes, a page-break marker or an
 * image tag into the box. Save turns the box text back into lines, passes them to onSave and
 * returns to the parent; Cancel and close return without calling onSave.
 */
package dev.meltevel.corerpg.quests.client.screen.editor;

import dev.meltevel.corerpg.quests.client.render.Theme;
import dev.meltevel.corerpg.quests.client.widget.ThemedButton;
import dev.meltevel.corerpg.quests.util.TextUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.MultiLineEditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * Editor for multi-line text with a live formatting preview. Trailing blank
 * lines are dropped on save. The buttons above the box insert formatting
 * codes, a page break or an image tag.
 */
public class TextEditScreen extends Screen {

	private final Screen parent;
	private final List<String> initial;
	private final Consumer<List<String>> onSave;

	/**
	 * Null until the first init; later inits read the old box's text before replacing it.
	 */
	private MultiLineEditBox editor;

	private int left, top, panelWidth, panelHeight;
	private double previewScroll;

	public TextEditScreen(Screen parent, Component title, List<String> initial, Consumer<List<String>> onSave) {
		super(title);
		this.parent = parent;
		// A copy is taken, so later changes to the caller's list do not change the starting text.
		this.initial = new ArrayList<>(initial);
		this.onSave = onSave;
	}

	@Override
	protected void init() {
		panelWidth = Math.min(620, width - 16);
		panelHeight = Math.min(380, height - 16);
		left = (width - panelWidth) / 2;
		top = (height - panelHeight) / 2;

		// The first init joins the initial lines with newlines; later inits keep whatever has been
		// typed.
		String text = editor != null ? editor.getValue() : String.join("\n", initial);

		// EDITOR BOX (left half)
		int editW = panelWidth / 2 - 12;
		editor = MultiLineEditBox.builder()
				.setX(left + 8)
				.setY(top + 40)
				.setPlaceholder(Component.translatable("corerpg_quests.gui.text_hint"))
				.build(this.font, editW, panelHeight - 70, Component.empty());
		editor.setCharacterLimit(20000);
		editor.setValue(text);
		addRenderableWidget(this.editor);
		setInitialFocus(this.editor);

		// FORMAT BUTTONS
		int bx = left + 8;
		// One 13 px button per code, placed every 14 px. The label converts the code plus its
		// display character, so the button shows that character in the code's own formatting,
		// while the tooltip shows the raw code.
		for (String[] code : CODES) {
			String insert = code[0];
			ThemedButton b = new ThemedButton(bx, top + 22, 13, 14,
					Component.literal(TextUtil.toSection(insert + code[1])),
					btn -> insert(insert), 0xFFE8C15A);
			b.setTooltip(Tooltip.create(Component.literal(insert)));
			addRenderableWidget(b);
			bx += 14;
		}
		// The marker is wrapped in newlines so it sits on its own line, which is how the preview
		// recognises it.
		ThemedButton page = new ThemedButton(bx + 4, top + 22, 26, 14,
				Component.literal("¶"), btn -> insert("\n{@pagebreak}\n"), 0xFF6FB6E0);
		page.setTooltip(Tooltip.create(Component.translatable("corerpg_quests.gui.page_break")));
		addRenderableWidget(page);
		ThemedButton image = new ThemedButton(bx + 32, top + 22, 26, 14,
				Component.literal("▣"), btn -> insert("\n{image:minecraft:textures/item/map.png 64}\n"), 0xFF6FB6E0);
		image.setTooltip(Tooltip.create(Component.translatable("corerpg_quests.gui.insert_image")));
		addRenderableWidget(image);

		int by = top + panelHeight - 22;
		addRenderableWidget(new ThemedButton(left + panelWidth - 154, by, 70, 16,
				Component.translatable("corerpg_quests.gui.save"), b -> save(), 0xFF8FC27A));
		addRenderableWidget(new ThemedButton(left + panelWidth - 78, by, 70, 16,
				Component.translatable("gui.cancel"), b -> minecraft.gui.setScreen(parent), 0xFF9C8E7E));
	}

	/** Feeds the text to the edit box as typed input, then refocuses it. */
	private void insert(String text) {
		// Characters go through the box's own input handlers, so the text lands at the cursor the
		// same way typed text would; newlines are sent as key press events rather than as typed
		// characters.
		for (char c : text.toCharArray()) {
			if (c == '\n') {
				editor.keyPressed(new KeyEvent(40, 0, 0));
			} else {
				editor.charTyped(new CharacterEvent(c));
			}
		}
		// Clicking a button moves focus to it, so focus is handed back to the box for further
		// typing.
		setFocused(editor);
	}

	private void save() {
		// The -1 limit keeps trailing empty strings, which the loop then strips; e.g. "a\n\nb\n\n"
		// gives ["a", "", "b", "", ""] and then ["a", "", "b"]. Blank lines in the middle are
		// kept, and an empty box saves an empty list.
		List<String> lines = new ArrayList<>(List.of(editor.getValue().split("\n", -1)));
		while (!lines.isEmpty() && lines.getLast().isEmpty()) {
			lines.removeLast();
		}
		onSave.accept(lines);
		minecraft.gui.setScreen(parent);
	}

	@Override
	public void onClose() {
		minecraft.gui.setScreen(parent);
	}

	@Override
	public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
	}

	private void drawOverlay(GuiGraphicsExtractor g) {
		g.fill(0, 0, width, height, 0xC0000000);
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
		drawOverlay(g);
		Theme.panel(g, left, top, panelWidth, panelHeight, 0xFFE8C15A);
		g.text(this.font, this.title, left + 8, top + 7, 0xFFE8C15A, false);

		Component help = Component.translatable("corerpg_quests.gui.text_help").withStyle(ChatFormatting.DARK_GRAY);
		// The help line is cut to the width of the right half.
		g.text(this.font, this.font.substrByWidth(help, panelWidth / 2 - 10).getString(), left + panelWidth / 2 + 4, top + 7, 0xFF6A5E54, false);

		// PREVIEW (right half)
		int px = left + panelWidth / 2 + 4;
		int pw = panelWidth / 2 - 12;
		int py = top + 40;
		int ph = panelHeight - 70;
		g.fill(px, py, px + pw, py + ph, 0x60000000);
		Theme.outline(g, px, py, pw, ph, 0xFF3B2F2B);
		g.enableScissor(px + 1, py + 1, px + pw - 1, py + ph - 1);

		int y = py + 4 - (int) previewScroll;
		for (String raw : editor.getValue().split("\n", -1)) {
			if (raw.trim().equals("{@pagebreak}")) {
				g.fill(px + 4, y + 4, px + pw - 4, y + 5, 0xFF6FB6E0);
				y += 10;
				continue;
			}
			if (raw.isBlank()) {
				y += 6;
				continue;
			}
			for (FormattedCharSequence line : this.font.split(TextUtil.format(raw), pw - 8)) {
				g.text(this.font, line, px + 4, y, 0xFFE6D8C3, false);
				y += 10;
			}
		}
		g.disableScissor();

		super.extractRenderState(g, mouseX, mouseY, partialTick);
	}

	@Override
	public boolean mouseScrolled(double mx, double my, double sx, double sy) {
		// Over the right half, each wheel step scrolls the preview by 10 px (one line), stopping
		// at 0; elsewhere the event goes to the widgets, so the box scrolls itself.
		if (mx > left + panelWidth / 2) {
			previewScroll = Math.max(0, previewScroll - sy * 10);
			return true;
		}
		return super.mouseScrolled(mx, my, sx, sy);
	}

	// Formatting codes offered as insert buttons, each with the character shown as its label.
	private static final String[][] CODES = {
			{"&0", "0"}, {"&1", "1"}, {"&2", "2"}, {"&3", "3"}, {"&4", "4"}, {"&5", "5"}, {"&6", "6"}, {"&7", "7"},
			{"&8", "8"}, {"&9", "9"}, {"&a", "a"}, {"&b", "b"}, {"&c", "c"}, {"&d", "d"}, {"&e", "e"}, {"&f", "f"},
			{"&l", "B"}, {"&o", "I"}, {"&n", "U"}, {"&m", "S"}, {"&r", "R"}
	};
}
