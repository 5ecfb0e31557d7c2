/*
 * Shows every reward table of the client quest book in a scrollable left column and the selected
 * table's summary, loot crate settings and weighted entries in a right column. Edits are not
 * applied here: buttons and context menus send create and delete requests through EditorActions.
 * On each tick the screen checks ClientQuests.version() and reacts to the newest created object,
 * either selecting a new table or opening the property editor for a new reward. Drawing and click
 * hit-testing compute rows from the same layout fields, row strides (16 px for tables, 20 px for
 * entries) and scroll offsets, so a change to one must be mirrored in the other.
 */
package dev.meltevel.corerpg.quests.client.screen.editor;

import com.google.gson.JsonObject;

import dev.meltevel.corerpg.quests.book.ObjectKind;
import dev.meltevel.corerpg.quests.book.QuestBook;
import dev.meltevel.corerpg.quests.book.RewardTable;
import dev.meltevel.corerpg.quests.client.ClientQuests;
import dev.meltevel.corerpg.quests.client.InputCompat;
import dev.meltevel.corerpg.quests.client.render.GuiIcons;
import dev.meltevel.corerpg.quests.client.render.IconRenderer;
import dev.meltevel.corerpg.quests.client.render.Theme;
import dev.meltevel.corerpg.quests.client.screen.ContextMenu;
import dev.meltevel.corerpg.quests.client.screen.EditorActions;
import dev.meltevel.corerpg.quests.client.widget.ThemedButton;
import dev.meltevel.corerpg.quests.item.LootCrateItem;
import dev.meltevel.corerpg.quests.reward.Reward;
import dev.meltevel.corerpg.quests.reward.RewardType;
import dev.meltevel.corerpg.quests.reward.RewardTypes;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/**
 * Editor screen for reward tables: the table list on the left, the selected
 * table's entries with their chances and its loot crate settings on the right.
 */
public class RewardTablesScreen extends Screen {

	/**
	 * Screen shown again by onClose and the Done button; the delete confirmation returns to this
	 * screen instead.
	 */
	private final Screen parent;
	/**
	 * Kept as an id rather than a table object, so each use looks the table up in the current
	 * book; it is null when nothing is selected or after the selected table is deleted here.
	 */
	@Nullable
	private String selectedId;

	/**
	 * Layout computed in init; split is the fixed pixel width of the table list column, measured
	 * from left.
	 */
	private int left, top, panelWidth, panelHeight, split;
	/**
	 * Pixel offsets subtracted from row positions when drawing and added back when mapping a click
	 * to a row; mouseScrolled keeps them from going below 0.
	 */
	private double tableScroll;
	private double entryScroll;
	/**
	 * Starts at -1, so the first tick runs the change check unless the version itself is -1.
	 */
	private int lastVersion = -1;

	/**
	 * While set, the menu receives every click and hover effects underneath are turned off.
	 */
	@Nullable
	private ContextMenu menu;
	/**
	 * Rebuilt every frame: cleared at the start of extractRenderState and set only by the hovered
	 * entry row.
	 */
	@Nullable
	private List<Component> tooltip;

	public RewardTablesScreen(Screen parent) {
		super(Component.translatable("corerpg_quests.gui.reward_tables"));
		this.parent = parent;
	}

	/**
	 * Falls back to a fresh empty QuestBook when the client has none, so callers never get null;
	 * anything done to that fallback is lost because a new one is made on each call.
	 */
	private QuestBook book() {
		QuestBook b = ClientQuests.book();
		return b != null ? b : new QuestBook();
	}

	@Nullable
	private RewardTable selected() {
		// Also null when the selected id no longer names a table in the book, so every caller
		// checks for null.
		return selectedId == null ? null : book().table(selectedId);
	}

	@Override
	protected void init() {
		// The panel is at most 520x340 but keeps an 8 px margin per side in small windows, and is
		// centred; e.g. width 400 gives panelWidth 384 and left 8.
		panelWidth = Math.min(520, width - 16);
		panelHeight = Math.min(340, height - 16);
		left = (width - panelWidth) / 2;
		top = (height - panelHeight) / 2;
		split = 170;

		// init runs again after resizes and after returning from child screens, so the first table
		// is picked only when nothing is selected yet.
		if (selectedId == null && !book().tables.isEmpty()) {
			selectedId = book().tables.getFirst().id();
		}

		int by = top + panelHeight - 22;
		addRenderableWidget(new ThemedButton(left + 8, by, 74, 16,
				Component.translatable("corerpg_quests.gui.new_table"),
				b -> {
					JsonObject data = new JsonObject();
					data.addProperty("title", "New Table");
					// The hint is set before the create request, so tick can tell that the next
					// created id is a table to select.
					EditorActions.focusNextCreated("table");
					EditorActions.create(ObjectKind.TABLE, "", data);
				}, 0xFFE8743B));
		addRenderableWidget(new ThemedButton(left + split + 8, by, 74, 16,
				Component.translatable("corerpg_quests.gui.add_entry"),
				b -> addEntryMenu(), 0xFFE8C15A));
		addRenderableWidget(new ThemedButton(left + split + 86, by, 74, 16,
				Component.translatable("corerpg_quests.gui.table_settings"),
				b -> {
					// Does nothing when no table is selected.
					RewardTable t = selected();
					if (t != null) {
						minecraft.gui.setScreen(new PropertyEditorScreen(this, t));
					}
				}, 0xFFE8C15A));
		addRenderableWidget(new ThemedButton(left + panelWidth - 62, by, 54, 16,
				Component.translatable("gui.done"), b -> onClose(), 0xFF9C8E7E));
	}

	@Override
	public void tick() {
		// Runs only when the client book version has changed. The last created id is taken on
		// every such change, even when no focus hint is pending. A "table" hint selects the new
		// table if it exists; any other hint opens the property editor when the created object is
		// a Reward.
		if (ClientQuests.version() != lastVersion) {
			lastVersion = ClientQuests.version();
			String created = ClientQuests.takeLastCreated();
			if (created != null && EditorActions.hasPendingFocus()) {
				String hint = EditorActions.takePendingFocus();
				if (hint.equals("table") && book().table(created) != null) {
					selectedId = created;
				} else if (book().get(created) instanceof Reward reward) {
					minecraft.gui.setScreen(new PropertyEditorScreen(this, reward));
				}
			}
		}
	}

	/** Opens a menu with one item per reward type; new entries start at weight 1. */
	private void addEntryMenu() {
		RewardTable table = selected();
		// With no selected table the Add Entry button does nothing.
		if (table == null) {
			return;
		}
		ContextMenu m = new ContextMenu();
		for (RewardType<?> type : RewardTypes.all()) {
			m.add(Component.translatable(type.translationKey()), null, () -> {
				JsonObject data = new JsonObject();
				data.addProperty("type", type.shortId());
				data.addProperty("weight", 1);
				EditorActions.focusNextCreated("entry");
				// The selected table's id is passed as the parent, so the new reward is created as
				// an entry of that table; the lambda captures the table that was selected when the
				// menu opened.
				EditorActions.create(ObjectKind.REWARD, table.id(), data);
			});
		}
		// The menu is anchored just above the bottom button row, at the left edge of the detail
		// column.
		m.open(font, left + split + 8, top + panelHeight - 40, width, height);
		menu = m;
	}

	@Override
	public void onClose() {
		minecraft.gui.setScreen(parent);
	}

	/**
	 * Left empty; the dimming overlay is drawn at the start of extractRenderState instead.
	 */
	@Override
	public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
	}

	private void drawOverlay(GuiGraphicsExtractor g) {
		g.fill(0, 0, width, height, 0xC0000000);
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
		tooltip = null;
		drawOverlay(g);
		// Context menus suppress hover highlights underneath them.
		int mx = menu != null ? -1000 : mouseX;
		int my = menu != null ? -1000 : mouseY;
		Theme.panel(g, left, top, panelWidth, panelHeight, 0xFFE8C15A);
		g.text(this.font, this.title, left + 8, top + 7, 0xFFE8C15A, false);
		// One-pixel vertical divider between the list column and the detail column.
		g.fill(left + split, top + 20, left + split + 1, top + panelHeight - 28, 0xFF3B2F2B);

		// TABLE LIST
		int lt = top + 22, lb = top + panelHeight - 28;
		g.enableScissor(left + 2, lt, left + split - 1, lb);
		int y = lt - (int) tableScroll;
		for (RewardTable table : book().tables) {
			boolean sel = table.id().equals(selectedId);
			// The check against lt and lb keeps rows that are clipped out of view from showing a
			// hover highlight.
			boolean hover = mx >= left + 2 && mx < left + split && my >= y && my < y + 16 && my >= lt && my < lb;
			if (sel) {
				g.fill(left + 2, y, left + split - 1, y + 16, 0x50E8C15A);
			} else if (hover) {
				g.fill(left + 2, y, left + split - 1, y + 16, 0x20FFFFFF);
			}
			IconRenderer.render(g, table.displayIcon(), left + 6, y + 2, 12);
			// The title is cut to split - 40 px, which leaves room for the icon on the left and
			// the crate marker on the right.
			g.text(this.font, this.font.substrByWidth(table.displayTitle(), split - 40).getString(), left + 22, y + 4, sel ? 0xFFF5E6C8 : 0xFFE6D8C3, false);
			if (table.lootCrate) {
				GuiIcons.draw(g, "gift", left + split - 14, y + 3, 10, 0xFFE8C15A);
			}
			y += 16;
		}
		g.disableScissor();

		// TABLE DETAIL
		RewardTable table = selected();
		if (table != null) {
			int rx = left + split + 8;
			int rw = panelWidth - split - 16;
			String info = Component.translatable("corerpg_quests.gui.table_info",
					table.rolls, trim(table.emptyWeight), table.entries.size()).getString();
			g.text(this.font, this.font.plainSubstrByWidth(info, rw), rx, lt, 0xFF9C8E7E, false);

			if (table.lootCrate) {
				g.text(this.font, Component.translatable("corerpg_quests.gui.table_crate",
								trim(table.passiveDropChance), trim(table.monsterDropChance), trim(table.bossDropChance))
						.withStyle(ChatFormatting.GOLD), rx, lt + 10, 0xFFE8C15A, false);
				g.item(LootCrateItem.of(table), rx + rw - 18, lt - 2);
			}

			// Entries start 24 px below the info line, leaving room for the crate line drawn at lt
			// + 10.
			int et = lt + 24;
			g.enableScissor(rx - 2, et, left + panelWidth - 2, lb);
			y = et - (int) entryScroll;
			for (RewardTable.Entry entry : table.entries) {
				boolean hover = mx >= rx && mx < rx + rw && my >= y && my < y + 18 && my >= et && my < lb;
				g.fill(rx, y, rx + rw, y + 18, hover ? 0x30FFFFFF : 0x18FFFFFF);
				IconRenderer.render(g, entry.reward.displayIcon(), rx + 3, y + 1, 16);
				// trim drops the decimals of whole weights, and the value from table.chance is
				// printed with one decimal and a percent sign; e.g. weight 3.0 and chance 37.5
				// give "3  ·  37.5%".
				String chance = String.format(Locale.ROOT, "%s  ·  %.1f%%",
						trim(entry.weight), table.chance(entry));
				// The chance text is right-aligned, and the title is cut to the width that
				// remains: rw minus the icon area and the chance text.
				g.text(this.font, chance, rx + rw - 4 - this.font.width(chance), y + 5, 0xFFE8C15A, false);
				g.text(this.font, this.font.substrByWidth(entry.reward.displayTitle(),
						rw - 30 - this.font.width(chance)).getString(), rx + 23, y + 5, 0xFFE6D8C3, false);
				if (hover) {
					List<Component> lines = new ArrayList<>();
					lines.add(entry.reward.displayTitle());
					entry.reward.addTooltip(lines);
					lines.add(Component.translatable("corerpg_quests.gui.entry_hint").withStyle(ChatFormatting.DARK_GRAY));
					tooltip = lines;
				}
				// Rows are 18 px tall with a 2 px gap, giving the 20 px stride that mouseClicked
				// divides by.
				y += 20;
			}
			g.disableScissor();
		} else {
			g.text(this.font, Component.translatable("corerpg_quests.gui.no_tables"), left + split + 10, lt + 4, 0xFF9C8E7E, false);
		}

		// The open menu, or else the hovered entry's tooltip, is drawn after the widgets.
		super.extractRenderState(g, mx, my, partialTick);
		// The widgets got the off-screen mouse position, but the menu and tooltip get the real one
		// so they can track the cursor.
		if (menu != null) {
			menu.extractRenderState(g, font, mouseX, mouseY, width, height);
		} else if (tooltip != null) {
			g.setComponentTooltipForNextFrame(font, tooltip, mouseX, mouseY);
		}
	}

	/**
	 * Whole numbers print with no decimal part and others print with two decimals; e.g. 2.0 gives
	 * "2" and 0.5 gives "0.50".
	 */
	private static String trim(double d) {
		return d == Math.rint(d) ? String.valueOf((long) d) : String.format(Locale.ROOT, "%.2f", d);
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		double mx = event.x(), my = event.y();
		int button = InputCompat.button(event.button());
		// An open menu takes every click. It closes when an item handled the click or the click
		// landed outside it; a click inside that nothing handled leaves it open. In every case the
		// click goes no further.
		if (menu != null) {
			boolean inside = menu.contains(mx, my);
			boolean consumed = menu.click(mx, my);
			if (consumed || !inside) {
				menu = null;
			}
			return true;
		}
		// Buttons get the click before the list and entry areas do.
		if (super.mouseClicked(event, doubleClick)) {
			return true;
		}
		int lt = top + 22, lb = top + panelHeight - 28;
		// Clicks above or below the scrolling area hit neither column.
		if (my < lt || my >= lb) {
			return false;
		}
		if (mx >= left && mx < left + split) {
			// Example: lt = 100, tableScroll = 32, my = 120 gives (20 + 32) / 16 = 3, the fourth
			// table.
			int index = (int) ((my - lt + tableScroll) / 16);
			if (index >= 0 && index < book().tables.size()) {
				RewardTable table = book().tables.get(index);
				if (button == 1) {
					ContextMenu m = new ContextMenu();
					m.add(Component.translatable("corerpg_quests.gui.edit"), "edit",
							() -> minecraft.gui.setScreen(new PropertyEditorScreen(this, table)));
					m.add(Component.translatable("corerpg_quests.gui.copy_id"), "copy",
							() -> minecraft.keyboardHandler.setClipboard(table.id()));
					m.separator();
					// Tables are deleted only after a confirmation screen, while entries below are
					// deleted at once.
					m.add(Component.translatable("corerpg_quests.gui.delete"), "delete",
							() -> confirmDelete(table.id(), table.displayTitle())).danger();
					m.open(font, (int) mx, (int) my, width, height);
					menu = m;
				} else {
					selectedId = table.id();
					// The entry scroll is reset so a new table's list starts at its top.
					entryScroll = 0;
				}
				return true;
			}
			return false;
		}
		RewardTable table = selected();
		int rx = left + split + 8;
		int et = lt + 24;
		// Right-column clicks above the first entry row or left of the entry area are ignored.
		if (table == null || my < et || mx < rx) {
			return false;
		}
		// Same mapping with the 20 px entry stride; e.g. et = 124, entryScroll = 0, my = 170 gives
		// 46 / 20 = 2, the third entry.
		int index = (int) ((my - et + entryScroll) / 20);
		if (index < 0 || index >= table.entries.size()) {
			return false;
		}
		RewardTable.Entry entry = table.entries.get(index);
		if (button == 1) {
			ContextMenu m = new ContextMenu();
			m.add(Component.translatable("corerpg_quests.gui.edit"), "edit",
					() -> minecraft.gui.setScreen(new PropertyEditorScreen(this, entry.reward)));
			m.separator();
			m.add(Component.translatable("corerpg_quests.gui.delete"), "delete",
					() -> EditorActions.delete(entry.reward.id())).danger();
			m.open(font, (int) mx, (int) my, width, height);
			menu = m;
		} else {
			// A click with any other button opens the entry's reward directly in the property
			// editor.
			minecraft.gui.setScreen(new PropertyEditorScreen(this, entry.reward));
		}
		return true;
	}

	private void confirmDelete(String id, Component name) {
		// The callback returns to this screen whether or not the delete was confirmed. A deleted
		// selected table gives way to the first other table, or to none, which lets init select
		// the first table in the book.
		minecraft.gui.setScreen(new ConfirmScreen(yes -> {
			if (yes) {
				EditorActions.delete(id);
				if (id.equals(selectedId)) {
					selectedId = book().tables.stream().map(RewardTable::id).filter(t -> !t.equals(id)).findFirst().orElse(null);
				}
			}
			minecraft.gui.setScreen(this);
		}, Component.translatable("corerpg_quests.gui.delete_confirm", name),
				Component.translatable("corerpg_quests.gui.cannot_undo")));
	}

	@Override
	public boolean mouseScrolled(double mx, double my, double sx, double sy) {
		// The mouse x position picks the column to scroll; each wheel step moves one row (16 or 20
		// px), and positive sy moves toward the top, stopping at 0.
		if (mx < left + split) {
			tableScroll = Math.max(0, tableScroll - sy * 16);
		} else {
			entryScroll = Math.max(0, entryScroll - sy * 20);
		}
		return true;
	}
}
