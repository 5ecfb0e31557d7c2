/*
 * Keeps one team's quest state in maps keyed by task id, quest id, reward id and player UUID.
 * These hold task progress, quest records, team and per-player reward claims, per-player pins,
 * emergency-use times and chapter completion times, alongside team-wide lock and reward-blocking
 * flags. QuestLogic reads this state, while the setters change it and raise a dirty flag that only
 * clearDirty lowers, so a saver can check isDirty, write toJson, then clear. fromJson fills the
 * maps directly rather than through the setters, so a freshly loaded instance starts clean. For
 * task progress and chapter times, zero or less means absent and the entry is removed.
 */
package dev.meltevel.corerpg.quests.progress;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import dev.meltevel.corerpg.quests.util.JsonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The complete quest state of one team.
 *
 * <p>Mutating operations set the dirty flag so callers can tell whether the
 * state changed.</p>
 */
public final class TeamProgress {

    private final UUID teamId;

    /**
     * Task progress by task id; setTaskProgress keeps only positive values, and a missing id reads
     * as 0.
     */
    private final Map<String, Long> tasks = new HashMap<>();
    private final Map<String, QuestRecord> quests = new HashMap<>();
    private final Set<String> teamClaims = new HashSet<>();
    private final Map<UUID, Set<String>> playerClaims = new HashMap<>();
    /**
     * Insertion-ordered per player, so pins keep the order they were added in, both in pinned()
     * and in toJson.
     */
    private final Map<UUID, LinkedHashSet<String>> pinned = new HashMap<>();
    private final Map<UUID, Long> emergencyUsed = new HashMap<>();
    /**
     * Chapter completion times in insertion order, which is also the order toJson writes them.
     */
    private final Map<String, Long> chapterCompleted = new LinkedHashMap<>();

    /** When set, no quest progresses. */
    public boolean locked;
    /** When set, only rewards that ignore reward blocking can be claimed. */
    public boolean rewardsBlocked;

    private boolean dirty;

    public TeamProgress(UUID teamId) {
        this.teamId = teamId;
    }

    public UUID teamId() {
        return teamId;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void markDirty() {
        this.dirty = true;
    }

    public void clearDirty() {
        this.dirty = false;
    }

    // ---------------------------------------------------------------- tasks

    public long taskProgress(String taskId) {
        return tasks.getOrDefault(taskId, 0L);
    }

    /** Sets task progress; zero or below removes the entry. */
    public void setTaskProgress(String taskId, long value) {
        // Zero or negative values clear the entry, and dirty is set only if something was actually
        // removed.
        if (value <= 0) {
            if (tasks.remove(taskId) != null) {
                dirty = true;
            }
        } else if (!Long.valueOf(value).equals(tasks.put(taskId, value))) {
            dirty = true;
        }
    }

    // --------------------------------------------------------------- quests

    public QuestRecord record(String questId) {
        return quests.get(questId);
    }

    public QuestRecord recordOrCreate(String questId) {
        // Dirty is set even when the record already exists, because the returned record is mutable
        // and later edits to its fields would not otherwise reach the flag.
        dirty = true;
        return quests.computeIfAbsent(questId, id -> new QuestRecord());
    }

    public void removeRecord(String questId) {
        if (quests.remove(questId) != null) {
            dirty = true;
        }
    }

    public boolean isQuestCompleted(String questId) {
        QuestRecord record = quests.get(questId);
        return record != null && record.isCompleted();
    }

    // ------------------------------------------------------------ chapters

    public long chapterCompleted(String chapterId) {
        return chapterCompleted.getOrDefault(chapterId, 0L);
    }

    public void setChapterCompleted(String chapterId, long time) {
        // A non-positive time removes the entry; dirty is set in both branches even when nothing
        // changed.
        if (time <= 0) {
            chapterCompleted.remove(chapterId);
        } else {
            chapterCompleted.put(chapterId, time);
        }
        dirty = true;
    }

    // ------------------------------------------------------------ rewards

    public boolean isTeamClaimed(String rewardId) {
        return teamClaims.contains(rewardId);
    }

    public boolean isPlayerClaimed(UUID player, String rewardId) {
        Set<String> claimed = playerClaims.get(player);
        return claimed != null && claimed.contains(rewardId);
    }

    public void setTeamClaimed(String rewardId, boolean claimed) {
        // Set.add and Set.remove report whether membership changed, so repeating the same claim
        // leaves dirty untouched.
        if (claimed ? teamClaims.add(rewardId) : teamClaims.remove(rewardId)) {
            dirty = true;
        }
    }

    public void setPlayerClaimed(UUID player, String rewardId, boolean claimed) {
        // Creates the player's set even when unclaiming; toJson skips the resulting empty set.
        Set<String> set = playerClaims.computeIfAbsent(player, id -> new HashSet<>());
        if (claimed ? set.add(rewardId) : set.remove(rewardId)) {
            dirty = true;
        }
    }

    /** Clears every claim of one reward. */
    public void clearClaims(String rewardId) {
        if (teamClaims.remove(rewardId)) {
            dirty = true;
        }
        // Scans every player's set, so one call revokes the reward for all players as well as the
        // team.
        for (Set<String> set : playerClaims.values()) {
            if (set.remove(rewardId)) {
                dirty = true;
            }
        }
    }

    // ------------------------------------------------------------ per player

    public List<String> pinned(UUID player) {
        Set<String> set = pinned.get(player);
        // Returns a copy in pin order, so callers cannot change the stored set through it.
        return set == null ? List.of() : List.copyOf(set);
    }

    public boolean isPinned(UUID player, String questId) {
        Set<String> set = pinned.get(player);
        return set != null && set.contains(questId);
    }

    public void setPinned(UUID player, String questId, boolean pin) {
        LinkedHashSet<String> set = pinned.computeIfAbsent(player, id -> new LinkedHashSet<>());
        if (pin ? set.add(questId) : set.remove(questId)) {
            dirty = true;
        }
    }

    /** Last recorded emergency-use time of the player; 0 if never set. */
    public long emergencyUsed(UUID player) {
        return emergencyUsed.getOrDefault(player, 0L);
    }

    public void setEmergencyUsed(UUID player, long time) {
        // Stores any time, including 0, and always marks dirty, unlike setChapterCompleted.
        emergencyUsed.put(player, time);
        dirty = true;
    }

    // --------------------------------------------------------------- admin

    /** Wipes task, quest, claim and chapter progress of this team; pins and emergency times are kept. */
    public void resetAll() {
        tasks.clear();
        quests.clear();
        teamClaims.clear();
        playerClaims.clear();
        chapterCompleted.clear();
        dirty = true;
    }

    /** Ids of every task progress entry. */
    public Set<String> taskIds() {
        // A read-only view backed by the live map, so it reflects later changes.
        return Collections.unmodifiableSet(tasks.keySet());
    }

    /** Ids of every quest record. */
    public Set<String> questIds() {
        return Collections.unmodifiableSet(quests.keySet());
    }

    // --------------------------------------------------------- serialisation

    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        // The team id is the one key fromJson reads without a fallback.
        json.addProperty("team", teamId.toString());

        JsonObject taskJson = new JsonObject();
        tasks.forEach(taskJson::addProperty);
        json.add("tasks", taskJson);

        JsonObject questJson = new JsonObject();
        quests.forEach((id, record) -> questJson.add(id, record.toJson()));
        json.add("quests", questJson);

        JsonArray team = new JsonArray();
        teamClaims.forEach(team::add);
        json.add("team_claims", team);

        JsonObject players = new JsonObject();
        playerClaims.forEach((uuid, set) -> {
            // Empty claim sets, which setPlayerClaimed can leave behind, are dropped from the
            // output.
            if (!set.isEmpty()) {
                JsonArray array = new JsonArray();
                set.forEach(array::add);
                players.add(uuid.toString(), array);
            }
        });
        json.add("player_claims", players);

        JsonObject pins = new JsonObject();
        pinned.forEach((uuid, set) -> {
            if (!set.isEmpty()) {
                JsonArray array = new JsonArray();
                set.forEach(array::add);
                pins.add(uuid.toString(), array);
            }
        });
        json.add("pinned", pins);

        JsonObject emergency = new JsonObject();
        emergencyUsed.forEach((uuid, time) -> emergency.addProperty(uuid.toString(), time));
        json.add("emergency", emergency);

        JsonObject chapters = new JsonObject();
        chapterCompleted.forEach(chapters::addProperty);
        json.add("chapters", chapters);

        json.addProperty("locked", locked);
        json.addProperty("rewards_blocked", rewardsBlocked);
        return json;
    }

    public static TeamProgress fromJson(JsonObject json) {
        // A missing team key or a bad UUID string throws here, before any other section is read.
        TeamProgress progress = new TeamProgress(UUID.fromString(json.get("team").getAsString()));

        // Entries go straight into the maps and bypass the setters, so dirty stays false and
        // stored values are kept as given.
        JsonUtil.getObject(json, "tasks").entrySet()
                .forEach(e -> progress.tasks.put(e.getKey(), e.getValue().getAsLong()));
        JsonUtil.getObject(json, "quests").entrySet()
                .forEach(e -> progress.quests.put(e.getKey(),
                        QuestRecord.fromJson(e.getValue().getAsJsonObject())));
        if (json.has("team_claims")) {
            json.getAsJsonArray("team_claims").forEach(e -> progress.teamClaims.add(e.getAsString()));
        }
        JsonUtil.getObject(json, "player_claims").entrySet().forEach(e -> {
            Set<String> set = new HashSet<>();
            e.getValue().getAsJsonArray().forEach(el -> set.add(el.getAsString()));
            progress.playerClaims.put(UUID.fromString(e.getKey()), set);
        });
        JsonUtil.getObject(json, "pinned").entrySet().forEach(e -> {
            // Pins are rebuilt into a LinkedHashSet, so the JSON array order becomes the pin order
            // again.
            LinkedHashSet<String> set = new LinkedHashSet<>();
            e.getValue().getAsJsonArray().forEach(el -> set.add(el.getAsString()));
            progress.pinned.put(UUID.fromString(e.getKey()), set);
        });
        JsonUtil.getObject(json, "emergency").entrySet()
                .forEach(e -> progress.emergencyUsed.put(UUID.fromString(e.getKey()),
                        e.getValue().getAsLong()));
        JsonUtil.getObject(json, "chapters").entrySet()
                .forEach(e -> progress.chapterCompleted.put(e.getKey(), e.getValue().getAsLong()));

        // Absent flags default to false.
        progress.locked = JsonUtil.getBool(json, "locked", false);
        progress.rewardsBlocked = JsonUtil.getBool(json, "rewards_blocked", false);
        return progress;
    }

    /** Every claimed reward id, team claims followed by player claims. */
    public List<String> allClaimedRewardIds() {
        // Team claims come first, and an id claimed by the team and by several players appears
        // once per claim, so the list can hold duplicates.
        List<String> ids = new ArrayList<>(teamClaims);
        playerClaims.values().forEach(ids::addAll);
        return ids;
    }
}
