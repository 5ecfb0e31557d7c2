/* Stand-in for Minecraft (written from the mod's callers): the online players, their operator levels, and the
 * advancements and stats kept per player across respawns and rejoins. */
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.ServerStatsCounter;
import net.minecraft.world.phys.Vec3;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, PlayerAdvancements> advancements = new HashMap<>();
    private final Map<UUID, ServerStatsCounter> stats = new HashMap<>();
    private final Map<UUID, Integer> opLevels = new HashMap<>();

    public PlayerList(MinecraftServer server) { this.server = server; }

    public MinecraftServer getServer() { return server; }
    public List<ServerPlayer> getPlayers() { return players; }
    public int getPlayerCount() { return players.size(); }

    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer p : players) if (p.getUUID().equals(id)) return p;
        return null;
    }

    /** Finds an online player by name, ignoring case. */
    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : players) if (p.getGameProfile().name().equalsIgnoreCase(name)) return p;
        return null;
    }

    /** Joins a player by name, with the offline-mode UUID derived from it. */
    public ServerPlayer join(String name) {
        return placeNewPlayer(new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name));
    }

    /** Adds the player at the overworld spawn and fires the join listeners; the first player ever owns the world (level 4). */
    public ServerPlayer placeNewPlayer(GameProfile profile) {
        if (opLevels.isEmpty()) opLevels.put(profile.id(), 4);
        ServerLevel level = server.overworld();
        ServerPlayer player = new ServerPlayer(server, level, profile);
        player.setPos(Vec3.atBottomCenterOf(level.getSharedSpawnPos()));
        server.services().nameToIdCache().add(new NameAndId(profile.id(), profile.name()));
        players.add(player);
        level.addFreshEntity(player);
        MinecraftServer.LISTENERS.forEach(l -> l.playerJoin(player));
        return player;
    }

    /** Fires the leave listeners, then takes the player out of the game. */
    public void remove(ServerPlayer player) {
        if (!players.contains(player)) return;
        MinecraftServer.LISTENERS.forEach(l -> l.playerLeave(player));
        players.remove(player);
        player.discard();
    }

    /** Replaces a (dead) player by a new one at spawn that keeps what restoreFrom carries over. */
    public ServerPlayer respawn(ServerPlayer old, boolean keepAllPlayerData) {
        ServerLevel level = keepAllPlayerData ? old.level() : server.overworld();
        ServerPlayer player = new ServerPlayer(server, level, old.getGameProfile());
        player.connection = old.connection;
        player.connection.player = player;
        player.restoreFrom(old, keepAllPlayerData);
        player.setPos(keepAllPlayerData ? old.position() : Vec3.atBottomCenterOf(level.getSharedSpawnPos()));
        old.discard();
        players.set(players.indexOf(old), player);
        level.addFreshEntity(player);
        MinecraftServer.LISTENERS.forEach(l -> l.playerRespawn(old, player));
        return player;
    }

    public int getOpLevel(UUID id) { return opLevels.getOrDefault(id, 0); }
    public void op(UUID id, int level) { opLevels.put(id, Math.max(0, Math.min(4, level))); }

    public PlayerAdvancements getPlayerAdvancements(ServerPlayer player) {
        PlayerAdvancements a = advancements.computeIfAbsent(player.getUUID(), id -> new PlayerAdvancements(server.getAdvancements()));
        a.setPlayer(player);
        return a;
    }

    public ServerStatsCounter getPlayerStats(ServerPlayer player) {
        return stats.computeIfAbsent(player.getUUID(), id -> new ServerStatsCounter());
    }

    public void broadcastSystemMessage(Component message, boolean overlay) {
        server.sendSystemMessage(message);
        for (ServerPlayer p : players) p.sendSystemMessage(message, overlay);
    }
}
