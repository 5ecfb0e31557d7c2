/*
 * Shows a player's team on the client and turns their clicks into team requests. It reads the team
 * snapshot from ClientQuests, draws a header, a member list and a right-hand column that depends
 * on the mode, and sends each request to the server as an action name plus one string argument.
 * Buttons and edit boxes are built in init, which runs again through rebuildWidgets whenever the
 * mode, the pending confirmation or the synced version changes; typed text lives in fields so
 * these rebuilds keep it. Other clickable areas are Hit rectangles that the render methods
 * register while drawing and that mouseClicked tests afterwards. The layout fields set in init are
 * shared by drawing and scrolling, so init must run before the first frame.
 */
package dev.meltevel.corerpg.quests.client.screen;

import dev.meltevel.corerpg.quests.client.ClientQuests;
import dev.meltevel.corerpg.quests.client.InputCompat;
import dev.meltevel.corerpg.quests.client.render.Theme;
import dev.meltevel.corerpg.quests.client.screen.team.Chip;
import dev.meltevel.corerpg.quests.client.screen.team.Hit;
import dev.meltevel.corerpg.quests.client.widget.ThemedButton;
import dev.meltevel.corerpg.quests.network.Payloads;
import dev.meltevel.corerpg.quests.platform.Services;
import dev.meltevel.corerpg.quests.team.Team;
import dev.meltevel.corerpg.quests.team.TeamRank;
import dev.meltevel.corerpg.quests.team.TeamType;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.TextColor;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;

import org.jetbrains.annotations.Nullable;

/**
 * The team management screen. Members are listed on the left; the right column changes with the
 * current view and the team type - a create panel with invites and open parties for solo players,
 * the selected member's card and actions otherwise.
 */
public class TeamScreen extends Screen {
    /** The current view. */
    private enum Mode { MAIN, PLAYERS, SETTINGS }

    /** A destructive action waiting for the modal: message, the server action, its argument. */
    private record Confirm(Component message, String action, String arg) {}

    /** @param player detail rows carry their player for clicking; headers leave it null */
    private record Row(@Nullable UUID player, Component label, boolean header) {}

    /** A contextual action on the selected member. */
    private record Action(Component label, int accent, Runnable run) {}

    /** Preset team colours, as packed RGB. */
    private static final int[] PALETTE = {
            0xE8743B, 0xE8C15A, 0xF2E28C, 0x8FC27A, 0x4FAF8C, 0x6FB6E0, 0x4C7FD6, 0xB58CE6,
            0xD96BB0, 0xD9534F, 0xA0522D, 0xC9B79C, 0xF5F5F5, 0x9C8E7E, 0x5E6B73, 0x2E3A3F
    };

    /** Height of a member row. */
    private static final int ROW = 13;
    /** Size of a palette swatch. */
    private static final int SWATCH = 13;

    /**
     * Screen restored by onClose; it may be null, and is then passed to setScreen unchanged.
     */
    @Nullable private final Screen parent;
    /**
     * Chooses which init branch and which render branch run; init forces it back to MAIN whenever
     * there is no team.
     */
    private Mode mode = Mode.MAIN;
    /**
     * ClientQuests.version() as read by the last init; tick rebuilds when the live value differs.
     * The first init overwrites the -1.
     */
    private int lastVersion = -1;

    /**
     * Member whose card fills the right column in MAIN mode. init clears it once that player's
     * rank is NONE, and a confirmed action clears it as well.
     */
    private @Nullable UUID selected;
    /**
     * While this is non-null, init builds only the two modal buttons, and clicks, scrolling and
     * hover effects beneath them are ignored.
     */
    private @Nullable Confirm confirm;
    /**
     * Click regions for the current frame. They are cleared before each frame and refilled by the
     * render methods, and mouseClicked runs the first one that contains the point, so registration
     * order settles any overlap.
     */
    private final List<Hit> hits = new ArrayList<>();

    // Text state survives widget rebuilds.
    private String createName = "";
    /**
     * Settings drafts, seeded from the team when the settings button is pressed. draftHex holds
     * the colour as uppercase hex digits with no leading '#'.
     */
    private String draftName = "";
    private String draftDescription = "";
    private String draftHex = "";
    private boolean draftFree;

    /**
     * Scroll offsets in pixels. They are clamped against the content heights below, which are only
     * measured while drawing, so a scroll before the first frame clamps against zero.
     */
    private double listScroll;
    private double sideScroll;
    private int listContent;
    private int sideContent;

    /**
     * Panel rectangle, set in init and read by every render method.
     */
    private int px;
    private int py;
    private int pw;
    private int ph;
    /** Top of the body area, below the header. */
    private int bodyY;
    /** Bottom of the body area, above the footer buttons. */
    private int bodyBottom;
    /**
     * Column geometry. With pw = 460: leftW = (int) (438 * 0.52) = 227, rightX = px + 8 + 227 + 6
     * = px + 241, and rightW = px + 452 - rightX = 211.
     */
    private int leftX;
    private int leftW;
    private int rightX;
    private int rightW;
    /** Top of the invite and party list, below the creation panel. */
    private int sideListY;

    /**
     * Kept so the edit box responders can switch these buttons on and off. init nulls them first
     * so a responder never touches a button from an earlier build.
     */
    private @Nullable ThemedButton createButton;
    private @Nullable ThemedButton saveButton;

    /**
     * parent may be null; the title key is fixed for every team type.
     */
    public TeamScreen(@Nullable Screen parent) {
        super(Component.translatable("corerpg_quests.gui.team.title"));
        this.parent = parent;
    }

    /**
     * Every server request goes through here. The client only decides which actions to show, and
     * the server receives just the action name and its argument.
     */
    private static void send(String action, String arg) {
        Services.PLATFORM.sendToServer(new Payloads.TeamAction(action, arg));
    }

    /**
     * Plays the UI click sound for Hit actions, which are not widgets.
     */
    private void click() {
        this.minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
    }

    /**
     * Prefixes the key with the screen's translation namespace and passes args through as
     * translation arguments.
     */
    private static Component t(String key, Object... args) {
        return Component.translatable("corerpg_quests.gui.team." + key, args);
    }

    /**
     * Looks up the rank's translated name by its serialized name and styles it with the rank's
     * formatting colour.
     */
    private static Component rankLabel(TeamRank rank) {
        return t("rank." + rank.getSerializedName()).copy().withStyle(rank.color);
    }

    /**
     * Turns the rank's legacy formatting colour into opaque ARGB by OR-ing in full alpha. It falls
     * back to the constant when fromLegacyFormat returns null.
     */
    private static int rankColor(TeamRank rank) {
        TextColor color = TextColor.fromLegacyFormat(rank.color);
        return color == null ? 0xFFE6D8C3 : color.getValue() | 0xFF000000;
    }

    /**
     * Builds a fresh set on each call. renderMembers and renderSide call it on every frame.
     */
    private static Set<UUID> onlineIds() {
        Set<UUID> out = new HashSet<>();
        ClientQuests.online().forEach(p -> out.add(p.id()));
        return out;
    }

    /**
     * Rank of the local player, looked up by ClientQuests.self().
     */
    private static TeamRank selfRank(Team team) {
        return team.rank(ClientQuests.self());
    }

    private static boolean isParty(Team team) {
        return team.type() == TeamType.PARTY;
    }

    /**
     * A name is valid when its trimmed length is between 3 and 32. For example "  ab  " trims to 2
     * characters and fails, while padding spaces still count toward the 32-character box limit.
     */
    private static boolean validName(String name) {
        String trimmed = name.trim();
        return trimmed.length() >= 3 && trimmed.length() <= 32;
    }

    @Override
    protected void init() {
        // Recorded before the team is read, so a sync that arrives after this point still shows up
        // as a new version at the next tick.
        lastVersion = ClientQuests.version();
        createButton = null;
        saveButton = null;

        // Caps the panel at 460 by 290, keeps at least an 8 px margin in small windows, and
        // centres it.
        this.pw = Math.min(this.width - 16, 460);
        this.ph = Math.min(this.height - 16, 290);
        this.px = (this.width - this.pw) / 2;
        this.py = (this.height - this.ph) / 2;

        Team team = ClientQuests.team();
        // The header grows with content: 26 px by default, 10 more for a description and 14 for
        // the stage chips, matching the steps renderHeader takes. With both present the header is
        // 50, so bodyY = py + 54.
        int header = 26;
        if (team != null && !team.description().isBlank()) header += 10;
        if (team != null && !team.stages().isEmpty()) header += 14;
        this.bodyY = this.py + header + 4;
        // Leaves 30 px under the body for the footer row at py + ph - 24.
        this.bodyBottom = this.py + this.ph - 30;
        this.leftX = this.px + 8;
        this.leftW = (int) ((this.pw - 22) * 0.52);
        this.rightX = this.leftX + this.leftW + 6;
        this.rightW = this.px + this.pw - 8 - this.rightX;
        // Default for teams that show no creation panel; initMain moves it lower for PLAYER teams.
        this.sideListY = this.bodyY;

        // Drop a selection that is no longer on the team, and any view that needs a team.
        if (this.selected != null && (team == null || team.rank(this.selected) == TeamRank.NONE)) this.selected = null;
        // Only MAIN can be drawn without a team, so any other mode falls back to it.
        if (team == null && this.mode != Mode.MAIN) this.mode = Mode.MAIN;

        if (this.confirm != null) {
            // The confirmation is modal: it swallows every other input until answered.
            int cw = Math.min(240, this.width - 20);
            // The modal buttons sit at height / 2 + 10, the same baseline renderConfirm uses to
            // size its panel. Returning early keeps the footer and mode widgets from being built
            // underneath.
            int cx = (this.width - cw) / 2;
            int cy = this.height / 2 + 10;
            // Copies the pending action and clears the field before sending, so the rebuild no
            // longer sees a modal. The selection is dropped because leave, disband, kick and
            // transfer all change who is listed.
            this.addRenderableWidget(new ThemedButton(cx + 10, cy, cw / 2 - 15, 18, t("confirm"),
                    b -> { Confirm c = this.confirm; this.confirm = null; if (c != null) { send(c.action(), c.arg()); this.selected = null; } this.rebuildWidgets(); }, 0xFFD9534F));
            this.addRenderableWidget(new ThemedButton(cx + cw / 2 + 5, cy, cw / 2 - 15, 18, t("cancel"),
                    b -> { this.confirm = null; this.rebuildWidgets(); }, 0xFF9C8E7E));
            return;
        }

        // Footer: done on the main view, back to it from the others.
        int footerY = this.py + this.ph - 24;
        // The footer's right-hand button closes the screen in MAIN mode and otherwise returns to
        // MAIN.
        int doneW = 64;
        this.addRenderableWidget(new ThemedButton(this.px + this.pw - 8 - doneW, footerY, doneW, 18,
                this.mode == Mode.MAIN ? t("done") : t("back"), b -> {
            if (this.mode == Mode.MAIN) {
                this.onClose();
            } else {
                this.mode = Mode.MAIN;
                // MAIN and PLAYERS share sideScroll, so it is reset on the way back.
                this.sideScroll = 0;
                this.rebuildWidgets();
            }
        }, 0xFF9C8E7E));

        // With no team only the footer button exists, and the background shows the loading text.
        if (team == null) return;
        switch (this.mode) {
            case MAIN -> initMain(team, footerY);
            case SETTINGS -> initSettings(team, footerY);
            // PLAYERS mode builds no widgets; its invite and ally chips are Hit regions added
            // while drawing.
            default -> {}
        }
    }

    /**
     * Footer buttons run left to right from leftX, and x tracks the next free spot. PLAYER teams
     * get none of them; disband appears only for the owner of a party.
     */
    private void initMain(Team team, int footerY) {
        TeamRank rank = selfRank(team);
        int x = this.leftX;
        if (team.type() != TeamType.PLAYER) {
            this.addRenderableWidget(new ThemedButton(x, footerY, 100, 18,
                    ClientQuests.teamChat() ? t("chat_on") : t("chat_off"), b -> send("toggle_chat", ""), 0xFF6FB6E0));
            x += 104;
            this.addRenderableWidget(new ThemedButton(x, footerY, 56, 18, t("leave"), b -> {
                // Leaving is not sent straight away; it opens the modal, and the modal's confirm
                // button sends "leave".
                this.confirm = new Confirm(t("confirm.leave", team.displayName()), "leave", "");
                this.rebuildWidgets();
            }, 0xFFD9534F));
            x += 60;
            if (isParty(team) && team.owner().equals(ClientQuests.self())) {
                this.addRenderableWidget(new ThemedButton(x, footerY, 62, 18, t("disband"), b -> {
                    this.confirm = new Confirm(t("confirm.disband", team.displayName()), "disband", "");
                    this.rebuildWidgets();
                }, 0xFFD9534F));
            }
        }

        // Management buttons stack upward from the bottom of the body.
        List<ThemedButton> right = new ArrayList<>();
        // Officers and above on non-SERVER teams get the players and settings buttons. sideBottom
        // repeats this test so the side list stops above them.
        if (rank.isOfficerOrAbove() && team.type() != TeamType.SERVER) {
            right.add(new ThemedButton(0, 0, this.rightW, 18, isParty(team) ? t("invite_players") : t("find_players"),
                    b -> { this.mode = Mode.PLAYERS; this.sideScroll = 0; this.rebuildWidgets(); }, 0xFF6FB6E0));
            right.add(new ThemedButton(0, 0, this.rightW, 18, t("settings"), b -> {
                // Seeds the drafts from the live team. The colour is masked to 24 bits and
                // formatted as six hex digits, so 0xFF4C7FD6 becomes "4C7FD6".
                this.draftName = team.name();
                this.draftDescription = team.description();
                this.draftHex = String.format(Locale.ROOT, "%06X", team.color() & 0xFFFFFF);
                this.draftFree = team.freeToJoin();
                this.mode = Mode.SETTINGS;
                this.rebuildWidgets();
            }, 0xFFE8C15A));
        }
        // Stacks the buttons upward with a 21 px stride and 18 px height. With two buttons the
        // first starts at bodyBottom - 39 and the second at bodyBottom - 18, so the stack ends
        // exactly at bodyBottom.
        int by = this.bodyBottom - right.size() * 21 + 3;
        for (ThemedButton button : right) {
            button.setPosition(this.rightX, by);
            this.addRenderableWidget(button);
            by += 21;
        }
        // A PLAYER team gets the create form, a name box and a create button on one row.
        if (team.type() == TeamType.PLAYER) {
            int y = this.bodyY + 24;
            int buttonW = 52;
            EditBox name = new EditBox(this.font, this.rightX + 1, y + 1, this.rightW - buttonW - 6, 16, t("create.hint"));
            name.setMaxLength(32);
            name.setHint(t("create.hint").copy().withStyle(style -> style.withColor(0x6A5E54)));
            name.setValue(this.createName);
            // Stores the text and refreshes the create button. The null check is needed because
            // the button is only assigned further down.
            name.setResponder(value -> {
                this.createName = value;
                if (this.createButton != null) this.createButton.active = validName(value);
            });
            this.addRenderableWidget(name);
            this.createButton = new ThemedButton(this.rightX + this.rightW - buttonW, y, buttonW, 18, t("create.button"), b -> {
                // Checks the name again at click time, then sends it trimmed and clears the stored
                // text; the box keeps showing its text until the next rebuild.
                if (validName(this.createName)) {
                    send("create", this.createName.trim());
                    this.createName = "";
                }
            }, 0xFF8FC27A);
            this.createButton.active = validName(this.createName);
            this.addRenderableWidget(this.createButton);
            // The invite and party list starts 26 px below the create row, at bodyY + 50.
            this.sideListY = y + 26;
        }
    }

    /**
     * Field, hex and column positions shared by initSettings and renderSettings, so labels line up
     * with their boxes.
     */
    private int settingsFieldsY() {
        return this.bodyY + 24;
    }

    private int settingsHexY() {
        // bodyY + 60 places the hex row below the two swatch rows, which run from bodyY + 24 to
        // bodyY + 52.
        return this.bodyY + 24 + 30 + 6;
    }

    private int settingsColumnWidth() {
        return (this.pw - 22) / 2;
    }

    /**
     * The left column holds the name (parties only), the description and the free-to-join toggle;
     * the right column holds the hex box. After the name, y moves 34 px to leave room for the
     * length warning drawn at y + 20.
     */
    private void initSettings(Team team, int footerY) {
        int colW = settingsColumnWidth();
        int x = this.leftX;
        int y = settingsFieldsY();
        if (isParty(team)) {
            EditBox name = new EditBox(this.font, x + 1, y + 1, colW - 2, 16, t("settings.name"));
            name.setMaxLength(32);
            name.setValue(this.draftName);
            // Each responder writes its draft and then recomputes whether saving is allowed.
            name.setResponder(v -> { this.draftName = v; updateSave(team); });
            this.addRenderableWidget(name);
            y += 34;
        }
        EditBox description = new EditBox(this.font, x + 1, y + 1, colW - 2, 16, t("settings.description"));
        description.setMaxLength(200);
        description.setValue(this.draftDescription);
        description.setResponder(v -> { this.draftDescription = v; updateSave(team); });
        this.addRenderableWidget(description);
        y += 26;
        if (isParty(team)) {
            // The toggle flips the draft and relabels itself in place, without a rebuild.
            this.addRenderableWidget(new ThemedButton(x, y, colW, 18, freeLabel(), b -> {
                this.draftFree = !this.draftFree;
                b.setMessage(freeLabel());
                updateSave(team);
            }, 0xFF6FB6E0));
        }

        int rx = this.leftX + colW + 6;
        FilteredEditBox hex = new FilteredEditBox(this.font, rx + 30, settingsHexY() + 1, 60, 16, t("settings.hex"));
        hex.setMaxLength(7);
        hex.setValue(this.draftHex);
        // The filter accepts an optional leading '#' and up to six hex digits, so partial input
        // such as "#4C" can be typed. The length limit of 7 fits the '#' plus six digits.
        hex.setFilter(s -> s.matches("#?[0-9a-fA-F]{0,6}"));
        hex.setResponder(v -> {
            // Strips the '#' and uppercases the digits so the draft matches the "%06X" form used
            // for the palette and the team colour.
            this.draftHex = (v.startsWith("#") ? v.substring(1) : v).toUpperCase(Locale.ROOT);
            updateSave(team);
        });
        this.addRenderableWidget(hex);

        // Assigned before the updateSave call below, so the button's first active state is
        // computed from the seeded drafts.
        this.saveButton = new ThemedButton(this.leftX, footerY, 110, 18, t("settings.save"), b -> saveSettings(team), 0xFF8FC27A);
        this.addRenderableWidget(this.saveButton);
        updateSave(team);
    }

    /**
     * Label text for the toggle, showing the current draft value.
     */
    private Component freeLabel() {
        return t("settings.free", this.draftFree ? t("yes") : t("no"));
    }

    /**
     * Only exactly six digits yield a colour; "4C7F" gives null. Six hex digits always fit in an
     * int, so a parsed result lies in 0 to 0xFFFFFF.
     */
    private @Nullable Integer parsedColor() {
        if (this.draftHex.length() != 6) return null;
        try {
            return Integer.parseUnsignedInt(this.draftHex, 16);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * The name is compared trimmed, the description exactly (spaces included), and the colour with
     * alpha masked off. An unparsable colour counts as unchanged, and name and free-to-join only
     * count for parties.
     */
    private boolean settingsChanged(Team team) {
        Integer color = parsedColor();
        return (isParty(team) && !this.draftName.trim().equals(team.name()))
                || !this.draftDescription.equals(team.description())
                || (color != null && color != (team.color() & 0xFFFFFF))
                || (isParty(team) && this.draftFree != team.freeToJoin());
    }

    /**
     * Saving needs a valid name (parties only), a complete colour and at least one change. A
     * half-typed hex therefore blocks saving even when only the description changed.
     */
    private void updateSave(Team team) {
        if (this.saveButton == null) return;
        boolean nameOk = !isParty(team) || validName(this.draftName);
        this.saveButton.active = nameOk && parsedColor() != null && settingsChanged(team);
    }

    /**
     * Sends one request per changed field, in the order name, description, colour, free-to-join,
     * and nothing for unchanged fields. It returns to MAIN at once, and the header shows the new
     * values once a sync arrives.
     */
    private void saveSettings(Team team) {
        if (isParty(team) && !this.draftName.trim().equals(team.name()) && validName(this.draftName)) send("set_name", this.draftName.trim());
        if (!this.draftDescription.equals(team.description())) send("set_description", this.draftDescription);
        Integer color = parsedColor();
        if (color != null && color != (team.color() & 0xFFFFFF)) send("set_color", String.format(Locale.ROOT, "%06X", color));
        if (isParty(team) && this.draftFree != team.freeToJoin()) send("set_free_to_join", String.valueOf(this.draftFree));
        this.mode = Mode.MAIN;
        this.rebuildWidgets();
    }

    /**
     * Rebuilds only when the synced version differs, which re-runs init: layout, the
     * stale-selection check and every widget.
     */
    @Override
    public void tick() {
        // A sync can land at any moment; rebuild so the buttons and names always match the team.
        if (ClientQuests.version() != this.lastVersion) this.rebuildWidgets();
    }

    /**
     * Clearing here, before the frame is drawn, means hits only ever holds regions registered in
     * the current frame.
     */
    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        this.hits.clear();
        super.extractRenderState(g, mouseX, mouseY, partialTick);
    }

    /**
     * All custom content is drawn here, framed by a panel in the team colour, or in a fixed accent
     * while no team has arrived.
     */
    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(g, mouseX, mouseY, partialTick);
        Team team = ClientQuests.team();
        int accent = team == null ? 0xFFE8743B : team.color() | 0xFF000000;
        Theme.panel(g, this.px, this.py, this.pw, this.ph, accent);

        if (team == null) {
            g.centeredText(this.font, t("loading"), this.width / 2, this.py + this.ph / 2 - 4, 0xFF9C8E7E);
            return;
        }

        // While the confirmation is open, nothing beneath it shows hover.
        int mx = this.confirm != null ? -1 : mouseX;
        int my = this.confirm != null ? -1 : mouseY;

        renderHeader(g, team);
        // PLAYERS keeps the member list on the left; SETTINGS uses both columns for its own
        // layout.
        switch (this.mode) {
            case MAIN -> {
                renderMembers(g, team, mx, my);
                renderSide(g, team, mx, my);
            }
            case PLAYERS -> {
                renderMembers(g, team, mx, my);
                renderPlayers(g, team, mx, my);
            }
            case SETTINGS -> renderSettings(g, team, mx, my);
        }
        // Drawn last so the dimming and the modal panel cover everything beneath.
        if (this.confirm != null) renderConfirm(g, this.confirm);
    }

    /**
     * The team name is drawn at 1.25 scale inside a pushed pose. nameW is scaled the same way so
     * the type label starts just past the enlarged name.
     */
    private void renderHeader(GuiGraphicsExtractor g, Team team) {
        int x = this.px + 10;
        int y = this.py + 8;
        g.pose().pushMatrix();
        g.pose().translate(x, y);
        g.pose().scale(1.25F, 1.25F);
        MutableComponent name = team.displayName();
        g.text(this.font, name, 0, 0, team.color() | 0xFF000000, true);
        int nameW = (int) (this.font.width(name) * 1.25F);
        g.pose().popMatrix();

        g.text(this.font, t("type." + team.type().getSerializedName()), x + nameW + 8, y + 3, 0xFF9C8E7E, false);
        // The short id is right-aligned 10 px inside the panel edge.
        String id = "#" + team.shortId();
        g.text(this.font, id, this.px + this.pw - 10 - this.font.width(id), y + 3, 0xFF6A5E54, false);

        // These y steps (16, then 10 for a description) mirror the header height summed in init.
        y += 16;
        if (!team.description().isBlank()) {
            String desc = this.font.plainSubstrByWidth(team.description(), this.pw - 20);
            g.text(this.font, Component.literal(desc).withStyle(s -> s.withItalic(true)), x, y, 0xFF9C8E7E, false);
            y += 10;
        }
        // When the next chip would pass limit - 24 and is not the last one, a "+N" chip counting
        // it and all later stages replaces the rest. For example, with five stages and room for
        // two, the loop stops at i = 2 and draws "+3"; the last chip is never replaced by a
        // marker.
        if (!team.stages().isEmpty()) {
            Component label = t("stages");
            g.text(this.font, label, x, y + 2, 0xFF6A5E54, false);
            int cx = x + this.font.width(label) + 4;
            int limit = this.px + this.pw - 10;
            List<String> stages = new ArrayList<>(team.stages());
            for (int i = 0; i < stages.size(); i++) {
                Component chip = Component.literal(stages.get(i));
                int w = Chip.width(this.font, chip);
                if (cx + w > limit - 24 && i < stages.size() - 1) {
                    Chip.draw(g, this.font, Component.literal("+" + (stages.size() - i)), cx, y, 0xFF9C8E7E, false);
                    break;
                }
                Chip.draw(g, this.font, chip, cx, y, 0xFFB58CE6, false);
                cx += w + 3;
            }
        }
        // The separator sits 3 px above bodyY, so it moves with the header height.
        Theme.separator(g, this.px + 8, this.bodyY - 3, this.pw - 16, Theme.withAlpha(team.color(), 0x90));
    }

    /**
     * Sorts by descending rank power, then by lowercase name. It then splits the entries into
     * members, allies and invited. The members header is always added, even with zero members; the
     * other headers appear only when their section has entries, and ranks outside these three
     * groups are not listed.
     */
    private static List<Row> memberRows(Team team) {
        List<Row> rows = new ArrayList<>();
        List<Map.Entry<UUID, TeamRank>> entries = new ArrayList<>(team.ranks().entrySet());
        entries.sort(Comparator.<Map.Entry<UUID, TeamRank>>comparingInt(e -> -e.getValue().power)
                .thenComparing(e -> team.playerName(e.getKey()).toLowerCase(Locale.ROOT)));
        List<Map.Entry<UUID, TeamRank>> members = entries.stream().filter(e -> e.getValue().isMember()).toList();
        List<Map.Entry<UUID, TeamRank>> allies = entries.stream().filter(e -> e.getValue() == TeamRank.ALLY).toList();
        List<Map.Entry<UUID, TeamRank>> invited = entries.stream().filter(e -> e.getValue() == TeamRank.INVITED).toList();

        rows.add(new Row(null, t("members", members.size()), true));
        members.forEach(e -> rows.add(new Row(e.getKey(), Component.literal(team.playerName(e.getKey())), false)));
        if (!allies.isEmpty()) {
            rows.add(new Row(null, t("allies", allies.size()), true));
            allies.forEach(e -> rows.add(new Row(e.getKey(), Component.literal(team.playerName(e.getKey())), false)));
        }
        if (!invited.isEmpty()) {
            rows.add(new Row(null, t("invited", invited.size()), true));
            invited.forEach(e -> rows.add(new Row(e.getKey(), Component.literal(team.playerName(e.getKey())), false)));
        }
        return rows;
    }

    /**
     * Content height is 13 px per row plus 6, so 5 rows give 71. The scroll is clamped against it
     * on every frame, which also absorbs a list that shrank after a sync.
     */
    private void renderMembers(GuiGraphicsExtractor g, Team team, int mouseX, int mouseY) {
        g.fill(this.leftX, this.bodyY, this.leftX + this.leftW, this.bodyBottom, 0x40000000);
        Theme.outline(g, this.leftX, this.bodyY, this.leftW, this.bodyBottom - this.bodyY, 0x803B2F2B);

        List<Row> rows = memberRows(team);
        Set<UUID> online = onlineIds();
        this.listContent = rows.size() * ROW + 6;
        this.listScroll = clampScroll(this.listScroll, this.listContent, this.bodyBottom - this.bodyY);

        g.enableScissor(this.leftX + 1, this.bodyY + 1, this.leftX + this.leftW - 1, this.bodyBottom - 1);
        int y = this.bodyY + 3 - (int) this.listScroll;
        for (Row row : rows) {
            // Only rows that overlap the body are drawn, but y advances for every row so the
            // offsets stay consistent.
            if (y + ROW >= this.bodyY && y <= this.bodyBottom) {
                if (row.header()) {
                    g.text(this.font, row.label(), this.leftX + 5, y + 3, 0xFFE8C15A, false);
                } else {
                    renderMemberRow(g, team, row, y, online, mouseX, mouseY);
                }
            }
            y += ROW;
        }
        g.disableScissor();
        scrollbar(g, this.leftX + this.leftW - 3, this.bodyY + 1, this.bodyBottom - this.bodyY - 2, this.listScroll, this.listContent);
    }

    /**
     * top and bottom clip the row to the body, so the hover test and the Hit cover only the
     * visible slice. Both are limited to MAIN mode, which leaves the list view-only in PLAYERS
     * mode.
     */
    private void renderMemberRow(GuiGraphicsExtractor g, Team team, Row row, int y, Set<UUID> online, int mouseX, int mouseY) {
        UUID id = row.player();
        int top = Math.max(y, this.bodyY);
        int bottom = Math.min(y + ROW, this.bodyBottom);
        boolean hovered = this.mode == Mode.MAIN && mouseX >= this.leftX && mouseX < this.leftX + this.leftW
                && mouseY >= top && mouseY < bottom;
        // Non-header rows always carry a player, so id is non-null here.
        if (id.equals(this.selected)) {
            g.fill(this.leftX + 2, y, this.leftX + this.leftW - 2, y + ROW, Theme.withAlpha(team.color(), 0x40));
            g.fill(this.leftX + 2, y, this.leftX + 3, y + ROW, team.color() | 0xFF000000);
        } else if (hovered) {
            g.fill(this.leftX + 2, y, this.leftX + this.leftW - 2, y + ROW, 0x22FFFFFF);
        }

        boolean isOnline = online.contains(id);
        g.fill(this.leftX + 7, y + 5, this.leftX + 10, y + 8, isOnline ? 0xFF8FC27A : 0xFF6A5E54);

        TeamRank rank = team.rank(id);
        Component badge = rankLabel(rank);
        int badgeW = this.font.width(badge);
        String name = row.label().getString();
        if (id.equals(ClientQuests.self())) name = name + " " + t("you").getString();
        // The name is cut to leave room for the rank badge, the online dot and the margins.
        g.text(this.font, this.font.plainSubstrByWidth(name, this.leftW - badgeW - 24), this.leftX + 14, y + 3, isOnline ? 0xFFE6D8C3 : 0xFF9C8E7E, false);
        g.text(this.font, badge, this.leftX + this.leftW - 6 - badgeW, y + 3, rankColor(rank), false);

        // A row clipped to zero height gets no Hit.
        if (this.mode == Mode.MAIN && bottom > top) {
            this.hits.add(new Hit(this.leftX, top, this.leftW, bottom - top, () -> {
                // Clicking the selected member deselects them; clicking anyone else selects them.
                this.selected = id.equals(this.selected) ? null : id;
                click();
            }));
        }
    }

    /**
     * PLAYER teams get the create and join panel instead. Otherwise, with no selection a wrapped
     * hint is shown, and with one a card shows name, rank and online status, followed by action
     * chips that wrap onto new lines.
     */
    private void renderSide(GuiGraphicsExtractor g, Team team, int mouseX, int mouseY) {
        if (team.type() == TeamType.PLAYER) {
            renderNoParty(g, team, mouseX, mouseY);
            return;
        }
        int y = this.bodyY + 2;
        UUID target = this.selected;
        if (target == null) {
            for (FormattedCharSequence line : this.font.split(t("select_hint"), this.rightW)) {
                g.text(this.font, line, this.rightX, y, 0xFF9C8E7E, false);
                y += 10;
            }
            return;
        }
        TeamRank targetRank = team.rank(target);
        boolean online = onlineIds().contains(target);
        int cardH = 48;
        g.fill(this.rightX, y, this.rightX + this.rightW, y + cardH, 0xF0241C1C);
        Theme.outline(g, this.rightX, y, this.rightW, cardH, 0xFF3B2F2B);
        g.fill(this.rightX, y, this.rightX + 2, y + cardH, team.color() | 0xFF000000);
        g.text(this.font, this.font.plainSubstrByWidth(team.playerName(target), this.rightW - 10), this.rightX + 6, y + 4, 0xFFF5E6C8, false);
        Component status = (online ? t("online") : t("offline")).copy().withStyle(s -> s.withColor((online ? 0xFF8FC27A : 0xFF6A5E54) & 0xFFFFFF));
        g.text(this.font, Component.empty().append(rankLabel(targetRank)).append(Component.literal(" \u00b7 ").withStyle(s -> s.withColor(0x6A5E54))).append(status),
                this.rightX + 6, y + 15, 0xFF9C8E7E, false);

        List<Action> actions = memberActions(team, target, targetRank);
        int cx = this.rightX + 6;
        int cy = y + 30;
        if (actions.isEmpty()) {
            g.text(this.font, t("no_actions"), cx, cy + 1, 0xFF6A5E54, false);
        }
        for (Action action : actions) {
            int w = Chip.width(this.font, action.label());
            // Wraps when the chip would pass the right edge, unless it already starts a line, so a
            // chip wider than the column is not wrapped again and again.
            if (cx + w > this.rightX + this.rightW - 4 && cx > this.rightX + 6) {
                cx = this.rightX + 6;
                cy += 14;
            }
            boolean hovered = mouseX >= cx && mouseX < cx + w && mouseY >= cy && mouseY < cy + Chip.HEIGHT;
            Chip.draw(g, this.font, action.label(), cx, cy, action.accent(), hovered);
            // Read into a local so each Hit runs its own action.
            Runnable run = action.run();
            this.hits.add(new Hit(cx, cy, w, Chip.HEIGHT, () -> { click(); run.run(); }));
            cx += w + 3;
        }
    }

    /**
     * Yields no actions for the local player's own row. Promote, demote, transfer, kick and
     * cancel-invite apply only to parties, while removing an ally works for any team type. A kick
     * needs a member who is not the owner and a caller of officer rank or above, and only the
     * owner may kick an officer; an officer looking at another officer gets no kick chip.
     */
    private List<Action> memberActions(Team team, UUID target, TeamRank targetRank) {
        List<Action> actions = new ArrayList<>();
        if (target.equals(ClientQuests.self())) return actions;
        TeamRank self = selfRank(team);
        boolean owner = team.owner().equals(ClientQuests.self());
        String name = team.playerName(target);

        if (isParty(team)) {
            if (owner && targetRank == TeamRank.MEMBER) actions.add(new Action(t("promote"), 0xFFE8C15A, () -> send("promote", target.toString())));
            if (owner && targetRank == TeamRank.OFFICER) actions.add(new Action(t("demote"), 0xFF9C8E7E, () -> send("demote", target.toString())));
            if (owner && targetRank.isMember()) actions.add(new Action(t("transfer"), 0xFFE8C15A, () -> {
                // Transfer and kick go through the modal; the others send straight away.
                this.confirm = new Confirm(t("confirm.transfer", name, team.displayName()), "transfer", target.toString());
                this.rebuildWidgets();
            }));
            boolean canKick = targetRank.isMember() && !team.owner().equals(target) && self.isOfficerOrAbove()
                    && (!targetRank.isOfficerOrAbove() || owner);
            if (canKick) actions.add(new Action(t("kick"), 0xFFD9534F, () -> {
                this.confirm = new Confirm(t("confirm.kick", name), "kick", target.toString());
                this.rebuildWidgets();
            }));
            if (targetRank == TeamRank.INVITED && self.isOfficerOrAbove())
                actions.add(new Action(t("cancel_invite"), 0xFFD9534F, () -> send("cancel_invite", target.toString())));
        }
        if (targetRank == TeamRank.ALLY && self.isOfficerOrAbove())
            actions.add(new Action(t("remove_ally"), 0xFFD9534F, () -> send("ally_remove", target.toString())));
        return actions;
    }

    /**
     * The title and info lines stay fixed while the invites and open parties scroll between
     * sideListY and sideBottom. Content height counts at least one 16 px row per section even when
     * it is empty; with 2 invites and no parties it is 28 + 32 + 16 + 8 = 84.
     */
    private void renderNoParty(GuiGraphicsExtractor g, Team team, int mouseX, int mouseY) {
        int y = this.bodyY + 2;
        g.text(this.font, t("create.title"), this.rightX, y, 0xFFE8C15A, false);
        g.text(this.font, this.font.plainSubstrByWidth(t("create.info").getString(), this.rightW), this.rightX, y + 11, 0xFF6A5E54, false);

        // The creation panel stays fixed; the invites and open parties below it scroll.
        int top = this.sideListY;
        int bottom = sideBottom(team);
        List<ClientQuests.Invite> invites = ClientQuests.invites();
        List<ClientQuests.OpenParty> open = ClientQuests.openParties();
        this.sideContent = 28 + Math.max(1, invites.size()) * 16 + Math.max(1, open.size()) * 16 + 8;
        this.sideScroll = clampScroll(this.sideScroll, this.sideContent, bottom - top);
        // When the management buttons leave no room, the scroll is still clamped but nothing is
        // drawn and no Hits are added.
        if (bottom <= top) return;
        g.enableScissor(this.rightX, top, this.rightX + this.rightW, bottom);
        int ry = top - (int) this.sideScroll;

        g.text(this.font, t("invites.title"), this.rightX, ry + 2, 0xFFE8C15A, false);
        ry += 14;
        if (invites.isEmpty()) {
            g.text(this.font, t("invites.none"), this.rightX + 4, ry + 3, 0xFF6A5E54, false);
            ry += 16;
        }
        for (ClientQuests.Invite invite : invites) {
            Component accept = t("accept");
            Component decline = t("decline");
            int aw = Chip.width(this.font, accept);
            int dw = Chip.width(this.font, decline);
            g.fill(this.rightX, ry, this.rightX + 3, ry + ROW, invite.color() | 0xFF000000);
            g.text(this.font, this.font.plainSubstrByWidth(invite.name(), this.rightW - aw - dw - 14), this.rightX + 6, ry + 3, 0xFFE6D8C3, false);
            int ax = this.rightX + this.rightW - aw - dw - 5;
            // Chips get the list bounds so their click areas are clipped to the scrolled region,
            // like the scissor clips their drawing.
            chip(g, accept, ax, ry + 1, 0xFF8FC27A, mouseX, mouseY, top, bottom, () -> send("accept", invite.id().toString()));
            chip(g, decline, ax + aw + 3, ry + 1, 0xFFD9534F, mouseX, mouseY, top, bottom, () -> send("decline", invite.id().toString()));
            ry += 16;
        }

        // A 4 px gap separates the invite section from the open party section.
        ry += 4;
        g.text(this.font, t("open.title"), this.rightX, ry + 2, 0xFFE8C15A, false);
        ry += 14;
        if (open.isEmpty()) {
            g.text(this.font, t("open.none"), this.rightX + 4, ry + 3, 0xFF6A5E54, false);
        }
        for (ClientQuests.OpenParty party : open) {
            Component join = t("join");
            int jw = Chip.width(this.font, join);
            Component count = t("open.members", party.members());
            int countW = this.font.width(count);
            g.fill(this.rightX, ry, this.rightX + 3, ry + ROW, party.color() | 0xFF000000);
            g.text(this.font, this.font.plainSubstrByWidth(party.name(), this.rightW - jw - countW - 18), this.rightX + 6, ry + 3, 0xFFE6D8C3, false);
            g.text(this.font, count, this.rightX + this.rightW - jw - countW - 8, ry + 3, 0xFF6A5E54, false);
            chip(g, join, this.rightX + this.rightW - jw - 3, ry + 1, 0xFF6FB6E0, mouseX, mouseY, top, bottom, () -> send("join", party.id().toString()));
            ry += 16;
        }
        g.disableScissor();
        scrollbar(g, this.rightX + this.rightW - 2, top, bottom - top, this.sideScroll, this.sideContent);
    }

    /** Where the invite and party list ends: just above the management buttons at the bottom. */
    private int sideBottom(Team team) {
        // Mirrors the stacking in initMain: with the two management buttons the list ends at
        // bodyBottom - 44, and without them at bodyBottom - 2.
        int buttons = selfRank(team).isOfficerOrAbove() && team.type() != TeamType.SERVER ? 2 : 0;
        return this.bodyBottom - buttons * 21 - 2;
    }

    /**
     * Lists online players other than the local player who have no rank on this team, sorted by
     * lowercase name. Invite chips appear only for parties; ally chips appear for officers and
     * above on any team.
     */
    private void renderPlayers(GuiGraphicsExtractor g, Team team, int mouseX, int mouseY) {
        int top = this.bodyY;
        int bottom = this.bodyBottom;
        g.text(this.font, t("online_players"), this.rightX, top + 2, 0xFFE8C15A, false);
        top += 14;

        List<ClientQuests.OnlinePlayer> players = new ArrayList<>();
        for (ClientQuests.OnlinePlayer p : ClientQuests.online()) {
            if (!p.id().equals(ClientQuests.self()) && team.rank(p.id()) == TeamRank.NONE) players.add(p);
        }
        players.sort(Comparator.comparing(p -> p.name().toLowerCase(Locale.ROOT)));
        boolean canInvite = isParty(team) && selfRank(team).isOfficerOrAbove();
        boolean canAlly = selfRank(team).isOfficerOrAbove();

        // At least one 16 px row is counted, so an empty list still has room for the wrapped "no
        // players" text.
        this.sideContent = Math.max(1, players.size()) * 16;
        this.sideScroll = clampScroll(this.sideScroll, this.sideContent, bottom - top);
        g.enableScissor(this.rightX, top, this.rightX + this.rightW, bottom);
        int ry = top - (int) this.sideScroll;
        if (players.isEmpty()) {
            for (FormattedCharSequence line : this.font.split(t("no_players"), this.rightW - 4)) {
                g.text(this.font, line, this.rightX + 4, ry + 3, 0xFF6A5E54, false);
                ry += 10;
            }
        }
        for (ClientQuests.OnlinePlayer p : players) {
            Component invite = t("invite");
            Component ally = t("ally");
            // The invite width includes its 3 px gap, so the name cut and the chip offsets are
            // right whichever chips are shown.
            int iw = canInvite ? Chip.width(this.font, invite) + 3 : 0;
            int aw = canAlly ? Chip.width(this.font, ally) : 0;
            g.fill(this.rightX + 2, ry + 5, this.rightX + 5, ry + 8, 0xFF8FC27A);
            g.text(this.font, this.font.plainSubstrByWidth(p.name(), this.rightW - iw - aw - 16), this.rightX + 9, ry + 3, 0xFFE6D8C3, false);
            int cx = this.rightX + this.rightW - iw - aw - 5;
            if (canInvite) {
                // Invite and ally requests carry the player's name, while accept, decline and join
                // carry ids.
                chip(g, invite, cx, ry + 1, 0xFF6FB6E0, mouseX, mouseY, top, bottom, () -> send("invite", p.name()));
                cx += iw;
            }
            if (canAlly) {
                chip(g, ally, cx, ry + 1, 0xFFB58CE6, mouseX, mouseY, top, bottom, () -> send("ally_add", p.name()));
            }
            ry += 16;
        }
        g.disableScissor();
        scrollbar(g, this.rightX + this.rightW - 2, top, bottom - top, this.sideScroll, this.sideContent);
    }

    /**
     * Labels sit 10 px above their boxes. The length warning is drawn at y + 20 while the draft
     * name is invalid, inside the 34 px gap left by initSettings.
     */
    private void renderSettings(GuiGraphicsExtractor g, Team team, int mouseX, int mouseY) {
        int colW = settingsColumnWidth();
        int x = this.leftX;
        g.text(this.font, t("settings.title"), x, this.bodyY, 0xFFE8C15A, false);

        int y = settingsFieldsY();
        if (isParty(team)) {
            g.text(this.font, t("settings.name"), x, y - 10, 0xFF9C8E7E, false);
            if (!validName(this.draftName)) g.text(this.font, t("settings.name_length"), x, y + 20, 0xFFD9534F, false);
            y += 34;
        }
        g.text(this.font, t("settings.description"), x, y - 10, 0xFF9C8E7E, false);

        int rx = this.leftX + colW + 6;
        int ry = settingsFieldsY();
        g.text(this.font, t("settings.color"), rx, ry - 10, 0xFF9C8E7E, false);
        Integer current = parsedColor();
        // Swatches run eight to a row with a 16 px horizontal and 15 px vertical stride; index 9
        // lands at (rx + 16, ry + 15).
        for (int i = 0; i < PALETTE.length; i++) {
            int sx = rx + (i % 8) * 16;
            int sy = ry + (i / 8) * 15;
            int color = PALETTE[i];
            boolean hovered = mouseX >= sx && mouseX < sx + SWATCH && mouseY >= sy && mouseY < sy + SWATCH;
            g.fill(sx, sy, sx + SWATCH, sy + SWATCH, color | 0xFF000000);
            // A swatch is outlined as chosen when the parsed draft equals its value.
            boolean chosen = current != null && current == color;
            Theme.outline(g, sx, sy, SWATCH, SWATCH, chosen ? 0xFFF5E6C8 : hovered ? 0xFFE6D8C3 : 0xFF3B2F2B);
            if (chosen) Theme.outline(g, sx - 1, sy - 1, SWATCH + 2, SWATCH + 2, Theme.withAlpha(0xFFF5E6C8, 0x80));
            // Sets the draft and rebuilds, so the hex box shows the new digits and initSettings
            // recomputes whether saving is allowed.
            this.hits.add(new Hit(sx, sy, SWATCH, SWATCH, () -> {
                click();
                this.draftHex = String.format(Locale.ROOT, "%06X", color);
                this.rebuildWidgets();
            }));
        }
        int hexY = settingsHexY();
        g.text(this.font, t("settings.hex"), rx, hexY + 5, 0xFF9C8E7E, false);
        // The sample square shows the parsed colour, or a fixed fill while the hex is incomplete.
        g.fill(rx + 96, hexY + 1, rx + 112, hexY + 17, current == null ? 0xFFD9534F : current | 0xFF000000);
        Theme.outline(g, rx + 96, hexY + 1, 16, 16, 0xFF3B2F2B);

        int previewY = hexY + 26;
        g.text(this.font, t("settings.preview"), rx, previewY, 0xFF6A5E54, false);
        // Non-party teams have no name box, so their preview shows the current name.
        String shownName = isParty(team) ? this.draftName : team.name();
        Component name = Component.literal(this.font.plainSubstrByWidth(shownName, colW))
                .withStyle(s -> s.withColor(TextColor.fromRgb(current == null ? 0xFFFFFF : current)));
        g.text(this.font, name, rx, previewY + 11, 0xFFFFFFFF, true);
        if (!this.draftDescription.isBlank()) {
            g.text(this.font, Component.literal(this.font.plainSubstrByWidth(this.draftDescription, colW)).withStyle(s -> s.withItalic(true)),
                    rx, previewY + 22, 0xFF9C8E7E, false);
        }
    }

    /**
     * Dims the whole window, then sizes the panel around the wrapped message and the buttons built
     * in init. With two message lines, textH = 20, the panel starts at buttonsY - 36 and ends at
     * buttonsY + 26, covering the 18 px buttons.
     */
    private void renderConfirm(GuiGraphicsExtractor g, Confirm c) {
        g.fill(0, 0, this.width, this.height, 0xB0000000);
        int cw = Math.min(240, this.width - 20);
        List<FormattedCharSequence> lines = this.font.split(c.message(), cw - 20);
        int textH = lines.size() * 10;
        int cx = (this.width - cw) / 2;
        // The panel spans the message and the buttons beneath it.
        int buttonsY = this.height / 2 + 10;
        int cy = buttonsY - textH - 16;
        Theme.panel(g, cx, cy, cw, (buttonsY + 26) - cy, 0xFFD9534F);
        int y = cy + 9;
        for (FormattedCharSequence line : lines) {
            g.centeredText(this.font, line, this.width / 2, y, 0xFFE6D8C3);
            y += 10;
        }
    }

    /**
     * The chip is drawn even when scrolled out, where the scissor hides it. Its Hit is only added
     * when it overlaps the region and is clipped to [top, bottom), so half-hidden chips respond
     * only on their visible part.
     */
    private void chip(GuiGraphicsExtractor g, Component label, int x, int y, int accent, int mouseX, int mouseY, int top, int bottom, Runnable action) {
        int w = Chip.width(this.font, label);
        boolean visible = y + Chip.HEIGHT > top && y < bottom;
        int hy = Math.max(y, top);
        int hb = Math.min(y + Chip.HEIGHT, bottom);
        boolean hovered = visible && mouseX >= x && mouseX < x + w && mouseY >= hy && mouseY < hb;
        Chip.draw(g, this.font, label, x, y, accent, hovered);
        if (visible) this.hits.add(new Hit(x, hy, w, hb - hy, () -> { click(); action.run(); }));
    }

    /**
     * Keeps scroll in 0 to content - visible. With content 200, visible 150 and scroll 80 it
     * returns 50; when content fits, it returns 0.
     */
    private static double clampScroll(double scroll, int content, int visible) {
        return Math.max(0, Math.min(scroll, Math.max(0, content - visible)));
    }

    /**
     * The thumb length is proportional to the visible share, with at least 12 px. With h = 150 and
     * content = 300 it is 75, and at scroll 75 of the 150 maximum it starts at y + 37.
     */
    private static void scrollbar(GuiGraphicsExtractor g, int x, int y, int h, double scroll, int content) {
        if (content <= h || h <= 0) return;
        int thumb = Math.max(12, h * h / content);
        int ty = y + (int) ((h - thumb) * (scroll / (content - h)));
        g.fill(x, y, x + 2, y + h, 0x30FFFFFF);
        g.fill(x, ty, x + 2, ty + thumb, Theme.withAlpha(0xFFE8C15A, 0xC0));
    }

    /**
     * Widgets get the click first. An open modal then swallows the rest, and otherwise only button
     * 0 is tested against hits. The loop walks a copy, so an action that changes hits cannot
     * disturb it, and it stops at the first match.
     */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mouseX = event.x();
        double mouseY = event.y();
        int button = InputCompat.button(event.button());
        if (super.mouseClicked(event, doubleClick)) return true;
        if (this.confirm != null) return true; // modal: nothing underneath may be clicked
        if (button == 0) {
            for (Hit hit : List.copyOf(this.hits)) {
                if (hit.contains(mouseX, mouseY)) {
                    hit.action().run();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Each wheel notch moves 14 px. The left column scrolls the member list and the right column
     * the side list; SETTINGS scrolls neither.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (this.confirm != null) return true;
        if (this.mode != Mode.SETTINGS && mouseX >= this.leftX && mouseX < this.leftX + this.leftW
                && mouseY >= this.bodyY && mouseY < this.bodyBottom) {
            this.listScroll = clampScroll(this.listScroll - scrollY * 14, this.listContent, this.bodyBottom - this.bodyY);
            return true;
        }
        if (this.mode != Mode.SETTINGS && mouseX >= this.rightX && mouseX < this.rightX + this.rightW
                && mouseY >= this.bodyY && mouseY < this.bodyBottom) {
            // The upper bound is clamped at paint time; here only negatives are stopped.
            this.sideScroll = Math.max(0, this.sideScroll - scrollY * 14);
            // The right column always claims the wheel, even in views that draw no scrolling list.
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    /**
     * Escape first dismisses the modal, then leaves a non-MAIN view. Only on the main view does it
     * reach the base handling.
     */
    @Override
    public boolean keyPressed(KeyEvent event) {
        int keyCode = event.key();
        if (keyCode == 41 && this.confirm != null) {
            this.confirm = null;
            this.rebuildWidgets();
            return true;
        }
        if (keyCode == 41 && this.mode != Mode.MAIN) {
            this.mode = Mode.MAIN;
            this.rebuildWidgets();
            return true;
        }
        return super.keyPressed(event);
    }

    /**
     * Called by the done button as well as by the base close handling.
     */
    @Override
    public void onClose() {
        // Return to the screen this one was opened from.
        this.minecraft.gui.setScreen(this.parent);
    }

    /**
     * Returning false keeps the game running while the screen is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
