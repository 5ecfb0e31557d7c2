/*
 * Keeps one world's quest data as JSON files in a single directory and moves it in and out of
 * in-memory objects the caller owns: the TeamManager, a set of player UUIDs and a map of
 * TeamProgress keyed by team id. The load methods fill those objects and log any file they cannot
 * read instead of failing, so a bad file leaves that part empty or only partly filled. save writes
 * only the parts flagged as changed and clears each flag right after its file is written, and
 * deleteProgress removes one team's progress file.
 */
package dev.meltevel.corerpg.quests.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import dev.meltevel.corerpg.quests.CoreQuests;
import dev.meltevel.corerpg.quests.progress.TeamProgress;
import dev.meltevel.corerpg.quests.team.TeamManager;
import dev.meltevel.corerpg.quests.util.JsonUtil;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;

/**
 * Per-world quest data, stored in the given directory:
 *
 * <pre>
 * teams.json              the team manager's data
 * players.json            players who already received the book
 * progress/&lt;team&gt;.json  one {@link TeamProgress} per team
 * </pre>
 */
public final class WorldStorage {
    private final Path dir;

    public WorldStorage(Path dir) {
        this.dir = dir;
    }

    public void loadTeams(TeamManager teams) {
        Path file = dir.resolve("teams.json");
        // A missing file is not an error; the manager is left as it was.
        if (Files.exists(file)) {
            try {
                teams.fromJson(JsonUtil.readObject(file));
            } catch (IOException | RuntimeException e) {
                CoreQuests.LOG.error("Could not read {}", file, e);
            }
        }
    }

    public void loadPlayers(java.util.Set<UUID> known) {
        Path file = dir.resolve("players.json");
        if (Files.exists(file)) {
            try {
                JsonObject json = JsonUtil.readObject(file);
                if (json.has("received_book")) {
                    // A malformed entry throws partway through and is caught below, so any UUIDs
                    // added before it stay in the set.
                    json.getAsJsonArray("received_book").forEach(element ->
                            known.add(UUID.fromString(element.getAsString())));
                }
            } catch (IOException | RuntimeException e) {
                CoreQuests.LOG.error("Could not read {}", file, e);
            }
        }
    }

    public void loadProgress(Map<UUID, TeamProgress> progress) {
        Path progressDir = dir.resolve("progress");
        if (!Files.isDirectory(progressDir)) return;
        try (Stream<Path> files = Files.list(progressDir)) {
            // Each file has its own try, so one unreadable file does not stop the others. Entries
            // are keyed by the team id stored inside the file, not by the file name.
            for (Path file : files.filter(p -> p.toString().endsWith(".json")).toList()) {
                try {
                    TeamProgress p = TeamProgress.fromJson(JsonUtil.readObject(file));
                    progress.put(p.teamId(), p);
                } catch (IOException | RuntimeException e) {
                    CoreQuests.LOG.error("Could not read progress file {}", file, e);
                }
            }
        } catch (IOException e) {
            CoreQuests.LOG.error("Could not list {}", progressDir, e);
        }
    }

    /** Writes only the parts that are marked dirty. */
    public void save(TeamManager teams, Map<UUID, TeamProgress> progress, java.util.Set<UUID> known, boolean playersDirty) {
        try {
            // The flag is cleared only after a successful write, so a failed write leaves it set
            // and the data is written again on the next save.
            if (teams.isDirty()) {
                JsonUtil.write(dir.resolve("teams.json"), teams.toJson());
                teams.clearDirty();
            }
            // The players flag is tracked by the caller and is not reset here, so the caller has
            // to clear it after calling save.
            if (playersDirty) {
                JsonObject json = new JsonObject();
                JsonArray array = new JsonArray();
                known.forEach(u -> array.add(u.toString()));
                json.add("received_book", array);
                JsonUtil.write(dir.resolve("players.json"), json);
            }
            // An IOException from any write stops the rest of the save, so progress files not
            // reached keep their dirty flags and are retried on a later save.
            for (TeamProgress p : progress.values()) {
                if (p.isDirty()) {
                    JsonUtil.write(dir.resolve("progress").resolve(p.teamId() + ".json"), p.toJson());
                    p.clearDirty();
                }
            }
        } catch (IOException e) {
            CoreQuests.LOG.error("Could not save quest data to {}", dir, e);
        }
    }

    public void deleteProgress(UUID teamId) {
        try {
            // deleteIfExists makes a missing progress file a no-op; other IO failures only log a
            // warning.
            Files.deleteIfExists(dir.resolve("progress").resolve(teamId + ".json"));
        } catch (IOException e) {
            CoreQuests.LOG.warn("Could not delete progress of team {}", teamId, e);
        }
    }
}
