/*
 * Holds the client's copy of quest state in static fields: the synced book, the team's progress,
 * the team, session flags, the social lists and the editor data. Sync handlers in this package
 * call setBook, setState and setEditorData to fill these fields, and each of those calls bumps
 * version so that readers can tell when something changed. HUD and screen code should check
 * ready() before trusting team or progress, because setState is the only thing that fills all
 * three. reset() drops everything back to empty.
 */
package dev.meltevel.corerpg.quests.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import dev.meltevel.corerpg.quests.book.QuestBook;
import dev.meltevel.corerpg.quests.progress.QuestLogic;
import dev.meltevel.corerpg.quests.progress.TeamProgress;
import dev.meltevel.corerpg.quests.schema.JsonCtx;
import dev.meltevel.corerpg.quests.team.Team;
import dev.meltevel.corerpg.quests.util.JsonUtil;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;

import org.jetbrains.annotations.Nullable;

/** Client singleton: holds the synced book + the team's progress (for the open-book / tracker / ribbons) and
 *  the client-only session flags. */
public final class ClientQuests {

    private ClientQuests() {}

    @Nullable private static QuestBook book;
    @Nullable private static TeamProgress progress;
    @Nullable private static Team team;
    private static UUID self = new UUID(0, 0);
    private static boolean editing;
    private static boolean canEdit;
    private static boolean teamChat;
    private static List<Invite> invites = List.of();
    private static List<OnlinePlayer> online = List.of();
    private static List<OpenParty> openParties = List.of();
    private static JsonObject editorData = new JsonObject();
    private static int version;
    private static String lastChapter = "";
    @Nullable private static String lastCreated;

    /** Clears all synced state. */
    public static void reset() {
        // Clears the synced state but leaves self, teamChat, lastChapter and lastCreated as they
        // are. The version is incremented rather than zeroed, so a reader holding an older value
        // still sees a change.
        book = null; progress = null; team = null;
        editing = false; canEdit = false; invites = List.of(); online = List.of(); openParties = List.of(); editorData = new JsonObject();
        version++;
    }

    /** A context for codecs on the client (registry access from the connection, else the level). */
    public static JsonCtx ctx() {
        var mc = Minecraft.getInstance();
        // Prefers the connection's registry access, falls back to the level's, and passes null
        // when neither exists, for example before joining a world.
        return new JsonCtx(mc.getConnection() != null ? mc.getConnection().registryAccess()
                : (mc.level != null ? mc.level.registryAccess() : null));
    }

    public static boolean ready() { return book != null && progress != null && team != null; }

    @Nullable public static QuestBook book() { return book; }
    /**
     * When nothing has been synced, this returns a new empty TeamProgress for self on every call
     * without storing it, so changes made to that object are lost.
     */
    public static TeamProgress progress() { return progress != null ? progress : new TeamProgress(self); }
    @Nullable public static Team team() { return team; }
    public static UUID self() { return self; }
    /**
     * Editing is reported only when the server has also granted can_edit.
     */
    public static boolean editing() { return editing && canEdit; }
    public static boolean canEdit() { return canEdit; }
    public static boolean teamChat() { return teamChat; }
    public static List<Invite> invites() { return invites; }
    public static List<OnlinePlayer> online() { return online; }
    public static List<OpenParty> openParties() { return openParties; }
    /** The editor-data JSON from the server. */
    public static JsonObject editorData() { return editorData; }

    /** Reads a string list out of {@link #editorData()}. */
    public static List<String> editorList(String key) {
        var out = new java.util.ArrayList<String>();
        // A missing key gives an empty list. Gson throws if the value is not an array or holds
        // elements that are not strings.
        if (editorData.has(key)) for (var e : editorData.getAsJsonArray(key)) out.add(e.getAsString());
        return out;
    }

    /** Bumped on every book/progress update. */
    public static int version() { return version; }
    public static void changed() { version++; }

    /**
     * A fresh QuestLogic is built on every call, using an empty QuestBook when no book has been
     * synced.
     */
    public static QuestLogic logic() { return new QuestLogic(book != null ? book : new QuestBook(), progress()); }

    /**
     * One-shot read: the value is cleared, so a second call returns null until setLastCreated runs
     * again.
     */
    @Nullable public static String takeLastCreated() { var s = lastCreated; lastCreated = null; return s; }
    static void setLastCreated(String id) { lastCreated = id; }
    public static String lastChapter() { return lastChapter; }
    public static void setLastChapter(String id) { lastChapter = id; }

    // --- sync ingestion ---

    static void setBook(QuestBook newBook) { book = newBook; version++; }

    /**
     * self, team and progress are required, and a missing key throws. The flags default to false.
     * Every list entry needs an id and a name; color defaults to 0xFFFFFF and members defaults to
     * 0.
     */
    static void setState(JsonObject json) {
        self = UUID.fromString(json.get("self").getAsString());
        team = Team.fromClientJson(json.getAsJsonObject("team"));
        progress = TeamProgress.fromJson(json.getAsJsonObject("progress"));
        editing = JsonUtil.getBool(json, "editing", false);
        canEdit = JsonUtil.getBool(json, "can_edit", false);
        teamChat = JsonUtil.getBool(json, "team_chat", false);
        var inv = new java.util.ArrayList<Invite>();
        // An absent array is iterated as an empty one, so the list becomes empty rather than
        // keeping its old contents.
        for (var e : json.has("invites") ? json.getAsJsonArray("invites") : new JsonArray()) {
            var o = e.getAsJsonObject();
            inv.add(new Invite(UUID.fromString(o.get("id").getAsString()), o.get("name").getAsString(),
                    JsonUtil.getInt(o, "color", 0xFFFFFF)));
        }
        // List.copyOf makes the published list immutable, so readers cannot change it.
        invites = List.copyOf(inv);
        var players = new java.util.ArrayList<OnlinePlayer>();
        for (var e : json.has("online") ? json.getAsJsonArray("online") : new JsonArray()) {
            var o = e.getAsJsonObject();
            players.add(new OnlinePlayer(UUID.fromString(o.get("id").getAsString()), o.get("name").getAsString()));
        }
        online = List.copyOf(players);
        var parties = new java.util.ArrayList<OpenParty>();
        for (var e : json.has("open_parties") ? json.getAsJsonArray("open_parties") : new JsonArray()) {
            var o = e.getAsJsonObject();
            parties.add(new OpenParty(UUID.fromString(o.get("id").getAsString()), o.get("name").getAsString(),
                    JsonUtil.getInt(o, "color", 0xFFFFFF), JsonUtil.getInt(o, "members", 0)));
        }
        openParties = List.copyOf(parties);
        // The version is bumped once, after every field has been replaced.
        version++;
    }

    public record Invite(UUID id, String name, int color) {}
    public record OnlinePlayer(UUID id, String name) {}
    public record OpenParty(UUID id, String name, int color, int members) {}

    /**
     * The object is stored as given, so later changes to the same JsonObject show through
     * editorData().
     */
    static void setEditorData(JsonObject json) { editorData = json; version++; }
}
