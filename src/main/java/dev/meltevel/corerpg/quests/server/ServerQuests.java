/*
 * Holds the live server-side quest state: the loaded book, the team manager, per-team progress
 * keyed by team id, and the sets of players who got the starter book or are in edit mode.
 * onServerStarting builds and loads everything before publishing the static instance, and
 * onServerStopped saves and clears it, so getOrNull is null outside that window. Book edits are
 * broadcast to clients at once, while team state is queued by team id through markSync and flushed
 * once per tick. Book saves wait on a 20-tick countdown, and team manager callbacks trigger
 * resyncs, progress rechecks and cleanup of deleted teams.
 */
package dev.meltevel.corerpg.quests.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import dev.meltevel.corerpg.quests.CoreQuests;
import dev.meltevel.corerpg.quests.api.CoreQuestsEvents;
import dev.meltevel.corerpg.quests.book.BookEdits;
import dev.meltevel.corerpg.quests.book.QuestBook;
import dev.meltevel.corerpg.quests.config.CoreConfig;
import dev.meltevel.corerpg.quests.filter.FilterCache;
import dev.meltevel.corerpg.quests.network.Payloads;
import dev.meltevel.corerpg.quests.platform.Services;
import dev.meltevel.corerpg.quests.progress.QuestLogic;
import dev.meltevel.corerpg.quests.progress.TeamProgress;
import dev.meltevel.corerpg.quests.registry.ModRegistry;
import dev.meltevel.corerpg.quests.schema.JsonCtx;
import dev.meltevel.corerpg.quests.task.TriggerEvent;
import dev.meltevel.corerpg.quests.team.Team;
import dev.meltevel.corerpg.quests.team.TeamManager;
import dev.meltevel.corerpg.quests.team.TeamRank;
import dev.meltevel.corerpg.quests.team.TeamType;
import dev.meltevel.corerpg.quests.util.JsonUtil;
import dev.meltevel.corerpg.quests.util.Perms;
import dev.meltevel.corerpg.quests.vein.VeinMining;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Prediction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.LevelResource;

import org.jetbrains.annotations.Nullable;

/**
 * The logical-server hub: book, teams, progress, engine and client sync.
 */
public final class ServerQuests implements TeamManager.Listener {
    /**
     * Assigned only after loading finishes in onServerStarting and set back to null in
     * onServerStopped.
     */
    private static ServerQuests instance;

    private final MinecraftServer server;
    private final JsonCtx ctx;
    private final Path bookDir;
    private final WorldStorage storage;
    private final TeamManager teams = new TeamManager();
    /**
     * Keyed by team id and filled lazily by progress(team); onTeamDeleted removes entries.
     */
    private final Map<UUID, TeamProgress> progress = new HashMap<>();
    /**
     * Players who already received the starter book item; saved through storage when playersDirty
     * is set.
     */
    private final Set<UUID> receivedBook = new HashSet<>();
    /**
     * Kept only in memory and cleared for a player on leave, so edit mode must be turned on again
     * after rejoining.
     */
    private final Set<UUID> editors = new HashSet<>();
    /**
     * Insertion-ordered set, so a team queued several times within one tick is synced once, in the
     * order first queued.
     */
    private final Set<UUID> syncQueue = new LinkedHashSet<>();

    private final QuestEngine engine;
    private QuestBook book;
    private boolean bookDirty;
    /**
     * Tick countdown used by tick() to delay the book write after the last change.
     */
    private int bookSaveDelay;
    /**
     * Tells storage.save whether receivedBook changed since the last save.
     */
    private boolean playersDirty;

    private ServerQuests(MinecraftServer server) {
        this.server = server;
        this.ctx = new JsonCtx(server.registryAccess());
        this.bookDir = BookStorage.bookDir(CoreConfig.dir());
        this.storage = new WorldStorage(
                server.getWorldPath(LevelResource.ROOT)
                        .resolve("corerpg_quests"));
        this.engine = new QuestEngine(this);
        // Registers this hub for team callbacks such as team changes, updates, stage changes and
        // deletions.
        teams.setListener(this);
    }

    @Nullable
    public static ServerQuests getOrNull() {
        return instance;
    }

    public static ServerQuests get() {
        if (instance == null) throw new IllegalStateException("The quest engine is not running");
        return instance;
    }

    public static void onServerStarting(MinecraftServer server) {
        CoreConfig.loadServer();
        FilterCache.clear();
        ServerQuests s = new ServerQuests(server);
        // Config is loaded and the filter cache cleared before the book is parsed; instance is
        // assigned last, so packets handled during loading see no hub.
        s.book = BookStorage.load(s.bookDir, s.ctx);
        s.storage.loadTeams(s.teams);
        s.storage.loadProgress(s.progress);
        s.storage.loadPlayers(s.receivedBook);
        instance = s;
        CoreQuests.LOG.info(
                "Quest engine started: {} teams, {} progress records", s.teams.all().size(), s.progress.size());
    }

    public static void onServerStopped() {
        if (instance != null) {
            // Saving before clearing writes any pending book change and the current teams and
            // progress to disk.
            instance.save();
            instance = null;
        }
        VeinMining.reset();
    }

    public void save() {
        if (bookDirty) {
            BookStorage.save(book, bookDir, ctx);
            bookDirty = false;
        }
        // Teams and progress are always written; playersDirty lets storage know whether the
        // received-book set changed.
        storage.save(teams, progress, receivedBook, playersDirty);
        playersDirty = false;
    }

    public void tick() {
        engine.tick();
        if (!syncQueue.isEmpty()) {
            for (UUID id : syncQueue) {
                Team team = teams.get(id);
                // Queued ids that no longer resolve to a team are skipped.
                if (team != null) for (ServerPlayer player : team.onlineMembers(server)) sendState(player);
            }
            // Cleared after the loop rather than during it, since removing from the set while
            // iterating would throw.
            syncQueue.clear();
        }
        // markBookDirty sets the delay to 20, so the book is written on the 20th tick after the
        // last change; each new change restarts the count, so a burst of edits gives one write.
        if (bookDirty && --bookSaveDelay <= 0) {
            BookStorage.save(book, bookDir, ctx);
            bookDirty = false;
        }
    }

    public void onPlayerJoin(ServerPlayer player) {
        // Resolves the active team before any sync, so the state sent below has a team.
        Team team = teamOf(player);
        send(player, new Payloads.SyncConfig(JsonUtil.COMPACT.toJson(CoreConfig.SERVER.spec.toJson())));
        sendBook(player);
        sendState(player);
        // receivedBook.add returns false for a known player, so the book is given at most once;
        // with a full inventory it is dropped at the player instead.
        if (book.giveBookOnFirstJoin && receivedBook.add(player.getUUID())) {
            playersDirty = true;
            ItemStack stack = new ItemStack(ModRegistry.QUEST_BOOK.get());
            if (!player.getInventory().add(stack)) {
                player.drop(stack, false, Prediction.SERVER_ONLY);
            }
        }
        // Re-evaluate progress and deliver pending auto-claims.
        engine.recheckAll(player);
        engine.autoclaimPending(player);
        CoreQuests.LOG.debug("{} joined with team {}", player.getGameProfile().name(), team.name());
    }

    public void onPlayerLeave(ServerPlayer player) {
        editors.remove(player.getUUID());
        VeinMining.onLeave(player);
    }

    // ---- accessors -----------------------------------------------------

    public Team teamOf(ServerPlayer player) {
        return teams.activeTeam(player.getUUID(), player.getGameProfile().name());
    }

    public TeamProgress progress(Team team) {
        // The first lookup for a team creates an empty TeamProgress from the team id.
        return progress.computeIfAbsent(team.id(), TeamProgress::new);
    }

    public TeamProgress progressOf(ServerPlayer player) {
        return progress(teamOf(player));
    }

    public QuestLogic logic(Team team) {
        // A new QuestLogic is built on each call, so it always pairs the current book with the
        // team's progress, even after a reload or replacement.
        return new QuestLogic(book, progress(team));
    }

    public QuestLogic logicOf(ServerPlayer player) {
        return logic(teamOf(player));
    }

    public MinecraftServer server() {
        return server;
    }

    public QuestBook book() {
        return book;
    }

    public JsonCtx ctx() {
        return ctx;
    }

    public TeamManager teams() {
        return teams;
    }

    public QuestEngine engine() {
        return engine;
    }

    public Map<UUID, TeamProgress> allProgress() {
        return progress;
    }

    public boolean canEdit(ServerPlayer player) {
        return Perms.has(player.permissions(), CoreConfig.SERVER.editorPermissionLevel.get());
    }

    public boolean isEditing(ServerPlayer player) {
        return editors.contains(player.getUUID());
    }

    public void setEditing(ServerPlayer player, boolean editing) {
        // A request to enable without permission falls through to removal; editor data is built,
        // gzipped and sent only when editing turns on.
        if (editing && canEdit(player)) {
            editors.add(player.getUUID());
            send(player, new Payloads.EditorData(JsonUtil.gzip(JsonUtil.COMPACT.toJson(EditorDataBuilder.build(server)))));
        } else {
            editors.remove(player.getUUID());
        }
        // Sent in both branches so the client sees the new editing and can_edit flags.
        sendState(player);
    }

    // ---- editing -------------------------------------------------------

    /**
     * Applies a client edit operation and rebroadcasts it to every connected
     * player. Returns null on success, otherwise the error message.
     */
    @Nullable
    public String applyEdit(JsonObject op) {
        // Ids are assigned into op before it is applied and serialized, so clients receive the
        // same op the server applied.
        BookEdits.assignIds(book, op);
        String error = BookEdits.apply(book, op, ctx);
        // On error the version, dirty flag and clients are left unchanged.
        if (error != null) return error;
        book.version++;
        markBookDirty();
        // Serialized once, and the same bytes go to every online player, the editor included.
        byte[] data = JsonUtil.gzip(JsonUtil.COMPACT.toJson(op));
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            send(player, new Payloads.BookEdit(data));
        }
        // Re-evaluate every online player's progress against the edited book.
        for (ServerPlayer player : server.getPlayerList().getPlayers()) engine.recheckAll(player);
        return null;
    }

    public void markBookDirty() {
        bookDirty = true;
        // 20 ticks, about one second at the normal 20 ticks per second.
        bookSaveDelay = 20;
    }

    /** Reloads config and book from disk and resyncs all online players. */
    public void reloadBook() {
        CoreConfig.loadServer();
        FilterCache.clear();
        book = BookStorage.load(bookDir, ctx);
        // A reload discards unsaved edits, because the dirty flag is cleared without writing.
        bookDirty = false;
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            send(player, new Payloads.SyncConfig(JsonUtil.COMPACT.toJson(CoreConfig.SERVER.spec.toJson())));
            sendBook(player);
            sendState(player);
            engine.recheckAll(player);
        }
    }

    public Path bookDir() {
        return bookDir;
    }

    /** Swaps the entire book snapshot. */
    public void replaceBookForTesting(QuestBook replacement) {
        // The index is rebuilt before the book is published, and the dirty flag is cleared so the
        // replacement is not written over the saved book.
        replacement.rebuildIndex();
        this.book = replacement;
        this.bookDirty = false;
    }

    // ---- networking ----------------------------------------------------

    public void send(ServerPlayer player, CustomPacketPayload payload) {
        // Payloads of a type the client cannot receive are dropped silently.
        if (Services.PLATFORM.canSendToPlayer(player, payload.type())) {
            Services.PLATFORM.sendToPlayer(player, payload);
        }
    }

    public void sendBook(ServerPlayer player) {
        send(player, new Payloads.SyncBook(JsonUtil.gzip(JsonUtil.COMPACT.toJson(book.toJson(ctx)))));
    }

    public void markSync(Team team) {
        // Only queued; tick() sends the state to the team's online members, so repeated calls
        // within one tick cost one sync.
        syncQueue.add(team.id());
    }

    /**
     * Builds a full client snapshot on every call, including the player's pending invites, every
     * online player and all parties open to join, then sends it gzipped.
     */
    public void sendState(ServerPlayer player) {
        Team team = teamOf(player);
        JsonObject json = new JsonObject();
        json.addProperty("self", player.getStringUUID());
        json.add("team", team.toClientJson());
        json.add("progress", progress(team).toJson());
        json.addProperty("editing", isEditing(player));
        json.addProperty("can_edit", canEdit(player));

        JsonArray invites = new JsonArray();
        for (Team t : teams.invitesFor(player.getUUID())) {
            JsonObject o = new JsonObject();
            o.addProperty("id", t.id().toString());
            o.addProperty("name", t.name());
            o.addProperty("color", t.color());
            invites.add(o);
        }
        json.add("invites", invites);

        JsonArray online = new JsonArray();
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            JsonObject o = new JsonObject();
            o.addProperty("id", p.getStringUUID());
            o.addProperty("name", p.getGameProfile().name());
            online.add(o);
        }
        json.add("online", online);

        JsonArray openParties = new JsonArray();
        for (Team t : teams.all()) {
            // Only parties marked free to join are listed, along with their member counts.
            if (t.freeToJoin() && t.type() == TeamType.PARTY) {
                JsonObject o = new JsonObject();
                o.addProperty("id", t.id().toString());
                o.addProperty("name", t.name());
                o.addProperty("color", t.color());
                o.addProperty("members", t.members().size());
                openParties.add(o);
            }
        }
        json.add("open_parties", openParties);
        json.addProperty("team_chat", teams.isTeamChat(player.getUUID()));

        send(player, new Payloads.SyncState(JsonUtil.gzip(JsonUtil.COMPACT.toJson(json))));
    }


    public void message(ServerPlayer player, Component message) {
        player.sendSystemMessage(message);
    }

    // ---- manager callbacks ---------------------------------------------

    @Override
    public void onPlayerTeamChanged(UUID playerId, @Nullable Team from, Team to) {
        // The player may be offline, in which case getPlayer returns null; both teams are queued
        // either way, but the event, direct state and recheck need an online player.
        ServerPlayer player = server.getPlayerList().getPlayer(playerId);
        if (from != null) markSync(from);
        markSync(to);
        if (player != null) {
            CoreQuestsEvents.PLAYER_TEAM_CHANGED
                    .invoker()
                    .onTeamChanged(player, from, to);
            sendState(player);
            engine.recheckAll(player);
        }
    }

    @Override
    public void onTeamUpdated(Team team) {
        markSync(team);
        // Invited players are also sent state directly so their invite list updates right away.
        for (UUID invited : team.withRank(TeamRank.INVITED)) {
            ServerPlayer player = server.getPlayerList().getPlayer(invited);
            if (player != null) sendState(player);
        }
    }

    @Override
    public void onStageChanged(Team team, String stage, boolean added) {
        CoreQuestsEvents.STAGE_CHANGED.invoker().onStageChanged(team, stage, added);
        for (ServerPlayer player : team.onlineMembers(server)) {
            // Each online member gets its own stage trigger, so their tasks are rechecked
            // individually.
            engine.trigger(player, new TriggerEvent.Stage(stage, added));
        }
    }

    @Override
    public void onTeamDeleted(Team team) {
        // Progress is removed both from memory and from storage, so a deleted team leaves no
        // record to reload.
        progress.remove(team.id());
        storage.deleteProgress(team.id());
    }
}
