/*
 * Holds one team's state: its id and type, display settings, each player's rank and last known
 * name, and a sorted set of unlocked stages. The fields other than id and type are
 * package-private, so TeamManager changes them directly, while outside code gets accessors and
 * read-only views. toJson and fromJson write and read the whole state, and the client form reuses
 * them unchanged.
 */
package dev.meltevel.corerpg.quests.team;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import dev.meltevel.corerpg.quests.util.JsonUtil;
import dev.meltevel.corerpg.quests.util.TextUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;

/**
 * A team: either a player's personal {@link TeamType#PLAYER} team, a {@link TeamType#PARTY}
 * with a rank system, or a {@link TeamType#SERVER} team.
 * <p>
 * A personal team is keyed by the player's own UUID and shares that id.
 */
public final class Team {

    /**
     * Also the key in TeamManager's team map; a personal team reuses its player's UUID here.
     */
    private final UUID id;
    private final TeamType type;
    String name;
    String description = "";
    int color;
    boolean freeToJoin = false;
    UUID owner;

    /**
     * Covers every player the team knows, including invited and allied players, not only members;
     * insertion order makes members() list players in the order they were added.
     */
    final Map<UUID, TeamRank> ranks = new LinkedHashMap<>();
    /**
     * Kept apart from ranks, so a name stays after its rank entry is removed, for example after a
     * declined invite.
     */
    final Map<UUID, String> playerNames = new LinkedHashMap<>();
    /**
     * A TreeSet, so stages are kept and saved in sorted order.
     */
    final Set<String> stages = new TreeSet<>();
    long createdAt;

    Team(UUID id, TeamType type, String name, UUID owner) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.owner = owner;
        // The default color comes from the id, so the same id always gets the same color until one
        // is set.
        this.color = colorFor(id);
        this.createdAt = System.currentTimeMillis();
    }

    static int colorFor(UUID id) {
        // Only the low 16 bits of the hash are used, mapped to a hue from 0 to 1; for example, low
        // bits of 0x8000 (32768) give a hue of about 0.5. Saturation and value are fixed, and the
        // mask keeps only the 24 RGB bits.
        float hue = (id.hashCode() & 0xFFFF) / 65535.0F;
        return Mth.hsvToRgb(hue, 0.55F, 0.95F) & 0xFFFFFF;
    }

    public UUID id() {
        return id;
    }

    public TeamType type() {
        return type;
    }

    public String name() {
        return name;
    }

    public String description() {
        return description;
    }

    public int color() {
        return color;
    }

    public boolean freeToJoin() {
        return freeToJoin;
    }

    public UUID owner() {
        return owner;
    }

    public long createdAt() {
        return createdAt;
    }

    public TeamRank rank(UUID player) {
        // A player with no entry gets NONE, so callers never receive null.
        return ranks.getOrDefault(player, TeamRank.NONE);
    }

    public boolean isMember(UUID player) {
        return rank(player).isMember();
    }

    /** everyone above {@link TeamRank#INVITED}, the real members */
    public List<UUID> members() {
        // Builds a new list on each call in map order, so callers can change it without touching
        // the team.
        List<UUID> list = new ArrayList<>();
        ranks.forEach((uuid, rank) -> {
            if (rank.isMember()) list.add(uuid);
        });
        return list;
    }

    public List<UUID> withRank(TeamRank wanted) {
        List<UUID> list = new ArrayList<>();
        ranks.forEach((uuid, rank) -> {
            if (rank == wanted) list.add(uuid);
        });
        return list;
    }

    public Map<UUID, TeamRank> ranks() {
        return Collections.unmodifiableMap(ranks);
    }

    public Set<String> stages() {
        return Collections.unmodifiableSet(stages);
    }

    public boolean hasStage(String stage) {
        return stages.contains(stage);
    }

    /** The last known name of this player, falling back to a short UUID. */
    public String playerName(UUID uuid) {
        // The fallback is the first 8 characters of the UUID string, the same form that shortId()
        // uses.
        return playerNames.getOrDefault(uuid, uuid.toString().substring(0, 8));
    }

    public List<ServerPlayer> onlineMembers(MinecraftServer server) {
        List<ServerPlayer> list = new ArrayList<>();
        for (UUID uuid : members()) {
            // Offline members are skipped, so the result can be shorter than members().
            ServerPlayer player = server.getPlayerList().getPlayer(uuid);
            if (player != null) list.add(player);
        }
        return list;
    }

    /** The team name, formatted and colored. */
    public MutableComponent displayName() {
        // copy() gives a mutable component so the team color can be set on its style.
        return TextUtil.format(name).copy().withStyle(s -> s.withColor(TextColor.fromRgb(color)));
    }

    public String shortId() {
        return id.toString().substring(0, 8);
    }

    public Component describe() {
        return displayName().append(Component.literal(" [" + shortId() + "]").withStyle(ChatFormatting.DARK_GRAY));
    }

    // Persistence

    JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("id", id.toString());
        json.addProperty("type", type.getSerializedName());
        json.addProperty("name", name);
        // An empty description is left out; fromJson restores the empty default in that case.
        if (!description.isEmpty()) json.addProperty("description", description);
        json.addProperty("color", color);
        json.addProperty("free_to_join", freeToJoin);
        json.addProperty("owner", owner.toString());
        json.addProperty("created", createdAt);

        JsonObject ranksJson = new JsonObject();
        ranks.forEach((uuid, rank) -> ranksJson.addProperty(uuid.toString(), rank.getSerializedName()));
        json.add("ranks", ranksJson);

        JsonObject names = new JsonObject();
        playerNames.forEach((uuid, name) -> names.addProperty(uuid.toString(), name));
        json.add("names", names);

        JsonArray stageArray = new JsonArray();
        stages.forEach(stageArray::add);
        json.add("stages", stageArray);

        return json;
    }

    static Team fromJson(JsonObject json) {
        // The id is required: if it is missing or malformed this throws, while every other field
        // has a default.
        UUID id = UUID.fromString(json.get("id").getAsString());
        Team team = new Team(
                id,
                TeamType.byName(JsonUtil.getString(json, "type", "player")),
                JsonUtil.getString(json, "name", "Team"),
                UUID.fromString(JsonUtil.getString(json, "owner", id.toString()))
        );
        team.description = JsonUtil.getString(json, "description", "");
        // Masked again, so a stored value wider than 24 bits is cut down to RGB.
        team.color = JsonUtil.getInt(json, "color", colorFor(id)) & 0xFFFFFF;
        team.freeToJoin = JsonUtil.getBool(json, "free_to_join", false);
        // The constructor already set color and createdAt; these lines overwrite them with the
        // saved values.
        team.createdAt = JsonUtil.getLong(json, "created", System.currentTimeMillis());

        JsonUtil.getObject(json, "ranks").entrySet().forEach(e ->
                team.ranks.put(UUID.fromString(e.getKey()), TeamRank.byName(e.getValue().getAsString())));
        JsonUtil.getObject(json, "names").entrySet().forEach(e ->
                team.playerNames.put(UUID.fromString(e.getKey()), e.getValue().getAsString()));
        if (json.has("stages")) {
            json.getAsJsonArray("stages").forEach(e -> team.stages.add(e.getAsString()));
        }
        return team;
    }

    /** The same data as the saved form, for the client. */
    public JsonObject toClientJson() {
        return toJson();
    }

    public static Team fromClientJson(JsonObject json) {
        return fromJson(json);
    }
}
