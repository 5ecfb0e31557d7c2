/*
 * Turns editor intents into edit operations and sends them to the server, and also handles task
 * and reward copy-paste through the system clipboard. Most methods build an operation with
 * BookEdits and pass it to send. send forwards it only while ClientQuests reports editing mode.
 * Static state is kept between calls: the ids of the last bulk paste, used for counting and undo,
 * and a one-shot focus hint that takePendingFocus clears.
 */
package dev.meltevel.corerpg.quests.client.screen;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import dev.meltevel.corerpg.quests.book.BookEdits;
import dev.meltevel.corerpg.quests.book.ObjectKind;
import dev.meltevel.corerpg.quests.book.QuestBook;
import dev.meltevel.corerpg.quests.book.QuestObject;
import dev.meltevel.corerpg.quests.client.ClientQuests;
import dev.meltevel.corerpg.quests.network.Payloads;
import dev.meltevel.corerpg.quests.platform.Services;
import dev.meltevel.corerpg.quests.reward.Reward;
import dev.meltevel.corerpg.quests.task.Task;
import dev.meltevel.corerpg.quests.util.Ids;
import dev.meltevel.corerpg.quests.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;

import org.jetbrains.annotations.Nullable;

/**
 * Client-side edit wiring: sends {@link Payloads.RequestEdit} operations to the server while
 * the client is in editing mode.
 */
public final class EditorActions {

    /** Marker key identifying a copied task/reward on the system clipboard. */
    private static final String OBJECT_CLIPBOARD_KEY = "corerpg_quests_clipboard_object";
    /** A pending focus hint for the next created object. */
    private static String pendingFocus = "";
    /** IDs of the most recent bulk paste, kept for undo. */
    private static List<String> lastBulkPaste = List.of();

    private EditorActions() {}

    /** Sends an arbitrary edit operation to the server. */
    public static void send(JsonObject op) {
        // Outside editing mode the operation is silently dropped; changeProgress is the only
        // sender here that skips this check.
        if (ClientQuests.editing()) {
            // The operation is written as compact JSON, then gzipped and wrapped in a RequestEdit
            // payload.
            Services.PLATFORM.sendToServer(new Payloads.RequestEdit(JsonUtil.gzip(JsonUtil.COMPACT.toJson(op))));
        }
    }

    /** Creates an object of {@code kind} under {@code parent} from a props JSON (id defaults to "new"). */
    public static void create(ObjectKind kind, String parent, JsonObject data) {
        create(kind, parent, -1, data);
    }

    /** As {@link #create}, inserting at {@code index} within the parent. */
    public static void create(ObjectKind kind, String parent, int index, JsonObject data) {
        // This writes into the caller's object, so data carries the default id after the call.
        if (!data.has("id")) {
            data.addProperty("id", "new");
        }
        send(BookEdits.create(kind, parent, index, data));
    }

    /** Sends {@code object}'s current prop JSON as an update. */
    public static void update(QuestObject object) {
        send(BookEdits.update(object.id(), object.propsToJson(ClientQuests.ctx())));
    }

    /** Sends {@code data} as an update for the object with {@code id}. */
    public static void update(String id, JsonObject data) {
        send(BookEdits.update(id, data));
    }

    /** Deletes the object with {@code id}. */
    public static void delete(String id) {
        send(BookEdits.delete(id));
    }

    /** Bulk-moves {@code ids} by an x/y delta. */
    public static void move(List<String> ids, double dx, double dy) {
        // Empty id lists and zero movement send nothing.
        if (!ids.isEmpty() && (dx != 0 || dy != 0)) {
            send(BookEdits.move(ids, dx, dy));
        }
    }

    /** Moves {@code id} to {@code index} among its siblings. */
    public static void reorder(String id, int index) {
        send(BookEdits.reorder(id, index));
    }

    /** Reassigns quests to {@code chapter}. */
    public static void moveToChapter(List<String> ids, String chapter) {
        send(BookEdits.moveToChapter(ids, chapter));
    }

    /** Copies a task/reward (minus its id) to the system clipboard. */
    public static void copyObject(QuestObject object) {
        // Only tasks and rewards can be copied; any other object leaves the clipboard untouched.
        String kind = object instanceof Task ? "task"
                : object instanceof Reward ? "reward" : null;
        if (kind == null) return;
        JsonObject clip = new JsonObject();
        // The marker key is what copiedObject checks to tell these payloads apart from unrelated
        // clipboard text.
        clip.addProperty(OBJECT_CLIPBOARD_KEY, 1);
        clip.addProperty("kind", kind);
        JsonObject data = object.propsToJson(ClientQuests.ctx());
        data.remove("id"); // pasted copies get a fresh id
        clip.add("data", data);
        Minecraft.getInstance().keyboardHandler.setClipboard(JsonUtil.COMPACT.toJson(clip));
    }

    /** A copied task/reward data payload. */
    public record CopiedObject(ObjectKind kind, JsonObject data) {}

    /** @return the copied task/reward in the clipboard, or null. */
    @Nullable
    public static CopiedObject copiedObject() {
        try {
            // Parse failures and unexpected JSON shapes throw RuntimeExceptions, which the catch
            // below turns into null.
            JsonElement e = JsonUtil.parse(Minecraft.getInstance().keyboardHandler.getClipboard());
            if (!e.isJsonObject() || !e.getAsJsonObject().has(OBJECT_CLIPBOARD_KEY)) return null;
            JsonObject clip = e.getAsJsonObject();
            ObjectKind kind = ObjectKind.byName(JsonUtil.getString(clip, "kind", ""));
            // Only a kind that resolves to TASK or REWARD with an object-valued data field is
            // accepted.
            if ((kind != ObjectKind.TASK && kind != ObjectKind.REWARD) || !clip.has("data")
                    || !clip.get("data").isJsonObject()) return null;
            return new CopiedObject(kind, clip.getAsJsonObject("data"));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Pastes a task/reward into every quest in {@code questIds} as one bulk edit, each
     * copy with a fresh unused random id that differs from every other pasted copy.
     */
    public static void pasteInto(CopiedObject copied, List<String> questIds) {
        QuestBook book = ClientQuests.book();
        if (questIds.isEmpty() || book == null) return;
        // Fresh ids: retry until unused in the book and distinct from the other copies.
        Set<String> used = new HashSet<>();
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < questIds.size(); ++i) {
            String fresh;
            do {
                fresh = Ids.random();
            } while (book.isIdTaken(fresh) || !used.add(fresh));
            // ids has one entry per quest, in the same order as questIds.
            ids.add(fresh);
        }
        // The list is replaced before sending, so undo targets this paste even if an earlier one
        // existed.
        lastBulkPaste = List.copyOf(ids);
        // deepCopy gives the edit its own tree, separate from the CopiedObject's data.
        send(BookEdits.pasteInto(copied.kind(), copied.data().deepCopy(), questIds, ids));
    }

    /** @return how many of the last bulk paste's copies are still present in the book. */
    public static int lastBulkPasteCount() {
        QuestBook book = ClientQuests.book();
        int n = 0;
        // Copies already removed from the book are not counted, and with no book the result is 0.
        for (String id : lastBulkPaste) if (book != null && book.get(id) != null) ++n;
        return n;
    }

    /** Removes the last bulk paste's copies in one edit. */
    public static void undoLastBulkPaste() {
        if (!lastBulkPaste.isEmpty()) {
            send(BookEdits.deleteMany(lastBulkPaste));
            // Clearing the list makes a second undo do nothing, and lastBulkPasteCount returns 0
            // afterwards.
            lastBulkPaste = List.of();
        }
    }

    /** Asks the server to change the progress of {@code id}. */
    public static void changeProgress(String id, boolean complete) {
        // This is sent without checking editing mode, unlike the edit operations.
        Services.PLATFORM.sendToServer(new Payloads.ChangeProgress(id, complete));
    }

    /** Stores a focus hint to apply to the next created object. */
    public static void focusNextCreated(String hint) { pendingFocus = hint; }

    /**
     * Returns the hint once and resets it to empty, so it applies only to the next created object.
     */
    public static String takePendingFocus() {
        String s = pendingFocus;
        pendingFocus = "";
        return s;
    }

    public static boolean hasPendingFocus() { return !pendingFocus.isEmpty(); }
}
