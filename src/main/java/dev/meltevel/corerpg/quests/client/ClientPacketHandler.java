/*
 * Handles the payloads the server sends to this client: data payloads are gunzipped and parsed as
 * JSON before being applied to ClientQuests, while notification payloads become toasts and sounds.
 * A state sync takes a snapshot of started quests before applying new progress, then asks the
 * server to pin any quest that has just started. Book edits are patched into the local book in
 * place, which then gets its version bumped and the change signalled.
 */
package dev.meltevel.corerpg.quests.client;

import com.google.gson.JsonObject;

import dev.meltevel.corerpg.quests.CoreQuests;
import dev.meltevel.corerpg.quests.book.BookEdits;
import dev.meltevel.corerpg.quests.book.Quest;
import dev.meltevel.corerpg.quests.book.QuestBook;
import dev.meltevel.corerpg.quests.client.hud.QuestToast;
import dev.meltevel.corerpg.quests.client.hud.RewardsToast;
import dev.meltevel.corerpg.quests.client.screen.QuestBookScreen;
import dev.meltevel.corerpg.quests.config.CoreConfig;
import dev.meltevel.corerpg.quests.network.Payloads;
import dev.meltevel.corerpg.quests.platform.Services;
import dev.meltevel.corerpg.quests.progress.QuestLogic;
import dev.meltevel.corerpg.quests.progress.TeamProgress;
import dev.meltevel.corerpg.quests.util.JsonUtil;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.sounds.SoundEvents;

/**
 * Client-side packet handlers.
 */
public final class ClientPacketHandler {
    private ClientPacketHandler() {
    }

    /** Replaces the local book with the one the server sent. */
    public static void syncBook(Payloads.SyncBook p) {
        try {
            // The new book is fully read before setBook, so a failure part-way through leaves the
            // previous book in place.
            JsonObject j = JsonUtil.parse(JsonUtil.gunzip(p.data())).getAsJsonObject();
            QuestBook book = new QuestBook();
            book.fromJson(j, ClientQuests.ctx());
            ClientQuests.setBook(book);
        } catch (RuntimeException e) {
            CoreQuests.LOG.error("Could not read the quest book sent by the server", e);
            // Keep the previous (possibly stale) book.
        }
    }

    /** Applies the progress sent by the server, then auto-pins newly started quests. */
    public static void syncState(Payloads.SyncState p) {
        try {
            // The snapshot must be taken before setState replaces the progress, or autoPin would
            // see no difference between before and after; so must readiness, as setState makes the
            // client ready and the first sync after joining pins nothing.
            Set<String> startedBefore = startedQuests();
            boolean wasReady = ClientQuests.ready();
            ClientQuests.setState(JsonUtil.parse(JsonUtil.gunzip(p.data())).getAsJsonObject());
            if (wasReady) autoPin(startedBefore);
        } catch (RuntimeException e) {
            CoreQuests.LOG.error("Could not read the quest progress sent by the server", e);
            // Keep progress
        }
    }

    /** A change the server's editor made lands in the local book, instead of a full resync. */
    public static void bookEdit(Payloads.BookEdit p) {
        QuestBook book = ClientQuests.book();
        if (book == null) {
            return;
        }
        // Unlike the two sync handlers, this one catches no exceptions, so a malformed payload
        // propagates to the caller.
        JsonObject op = JsonUtil.parse(JsonUtil.gunzip(p.data())).getAsJsonObject();
        String error = BookEdits.apply(book, op, ClientQuests.ctx());
        if (error != null) {
            // Warn and carry on.
            CoreQuests.LOG.warn("Could not apply a book edit from the server: {}", error);
        }
        // The version is bumped and changed() fires even when apply reports an error.
        book.version++;
        if ("create".equals(JsonUtil.getString(op, "op", ""))
                && op.has("data")) {
            // Only create operations that carry a data object record an id; a data object with no
            // id records the empty string.
            ClientQuests.setLastCreated(JsonUtil.getString(op.getAsJsonObject("data"), "id", ""));
        }
        ClientQuests.changed();
    }

    /** Authoring data for a book being edited. */
    public static void editorData(Payloads.EditorData p) {
        ClientQuests.setEditorData(JsonUtil.parse(JsonUtil.gunzip(p.data())).getAsJsonObject());
    }

    /** The server's effective configuration, for display — skipped in single player,
     *  where the server config is the one already loaded here. */
    public static void syncConfig(Payloads.SyncConfig p) {
        // This runs only without an integrated server, because in single player the server config
        // is already loaded on this side.
        if (Minecraft.getInstance().getSingleplayerServer() == null) {
            CoreConfig.SERVER.spec
                    .fromJson(JsonUtil.parse(p.json()).getAsJsonObject());
        }
    }

    /** A server-pushed event: toast it and maybe chime. */
    public static void notify(Payloads.Notify p) {
        Minecraft mc = Minecraft.getInstance();
        Payloads.NotifyKind kind = p.notifyKind();
        // A TOAST-kind notification is shown even when toasts are turned off in the client config.
        if (CoreConfig.CLIENT.toasts.get() || kind == Payloads.NotifyKind.TOAST) {
            mc.gui.toastManager().addToast(new QuestToast(
                    kind, p.title(), p.text(), p.icon()));
        }
        if (CoreConfig.CLIENT.sounds.get() && mc.player != null) {
            // Each kind gets its own volume and pitch. Kinds not listed here, including TOAST,
            // make no sound.
            switch (kind) {
                case QUEST_COMPLETED -> mc.player.playSound(SoundEvents.PLAYER_LEVELUP, 0.6f, 1.2f);
                case CHAPTER_COMPLETED, BOOK_COMPLETED -> mc.player.playSound(
                        SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, 0.8f, 1.0f);
                case TASK_COMPLETED -> mc.player.playSound(SoundEvents.EXPERIENCE_ORB_PICKUP, 0.4f, 1.4f);
                default -> {
                }
            }
        }
    }

    /** Shows the received rewards as a toast. */
    public static void rewardsReceived(Payloads.RewardsReceived p) {
        if (CoreConfig.CLIENT.toasts.get()) {
            Minecraft.getInstance().gui.toastManager().addToast(
                    new RewardsToast(p.items(), p.lines()));
        }
    }

    /** Opens the book at the focus the server asked for. */
    public static void openBook(Payloads.OpenBook p) {
        QuestBookScreen.open(p.focus());
    }

    /** Ids of every quest the local player has started — for {@link #autoPin}. */
    private static Set<String> startedQuests() {
        Set<String> set = new HashSet<>();
        QuestBook book = ClientQuests.book();
        // The set is empty when no book is loaded or the client is not ready.
        if (book == null || !ClientQuests.ready()) {
            return set;
        }
        QuestLogic logic = ClientQuests.logic();
        for (Quest q : book.allQuests()) {
            if (logic.isStarted(q)) {
                set.add(q.id());
            }
        }
        return set;
    }

    /** Pins any quest that was started since the snapshot and is neither completed nor
     * pinned yet — only when auto-pin is on. */
    private static void autoPin(Set<String> startedBefore) {
        QuestBook book = ClientQuests.book();
        if (!CoreConfig.CLIENT.autoPin.get() || book == null) {
            return;
        }
        QuestLogic logic = ClientQuests.logic();
        TeamProgress progress = ClientQuests.progress();
        for (Quest q : book.allQuests()) {
            // Only quests missing from the snapshot count as new. The pin is requested from the
            // server rather than set locally.
            if (!startedBefore.contains(q.id()) && logic.isStarted(q) && !logic.isCompleted(q)
                    && !progress.isPinned(ClientQuests.self(), q.id())) {
                Services.PLATFORM
                        .sendToServer(new Payloads.PinQuest(q.id(), true));
            }
        }
    }
}
