/*
 * Holds the per-quest start and completion times, completion count and cooldown deadline that
 * TeamProgress stores by quest id, where 0 in any field means unset. Serialization writes a
 * compact JSON object that omits zero fields, and reading defaults every absent key back to 0, so
 * a round trip keeps all values.
 */
package dev.meltevel.corerpg.quests.progress;

import com.google.gson.JsonObject;

import dev.meltevel.corerpg.quests.util.JsonUtil;

/**
 * Completion bookkeeping for a single quest: when it was started, completed,
 * how often it was completed and when it may be taken again.
 */
public final class QuestRecord {

    public long started;
    public long completed;
    public int timesCompleted;
    public long cooldownUntil;

    /**
     * Completion is known only from a positive completion time; timesCompleted is not consulted.
     */
    public boolean isCompleted() {
        return completed > 0;
    }

    JsonObject toJson() {
        JsonObject json = new JsonObject();
        if (started > 0) {
            json.addProperty("s", started);
        }
        if (completed > 0) {
            json.addProperty("c", completed);
        }
        if (timesCompleted > 0) {
            json.addProperty("n", timesCompleted);
        }
        if (cooldownUntil > 0) {
            json.addProperty("cd", cooldownUntil);
        }
        return json;
    }

    static QuestRecord fromJson(JsonObject json) {
        QuestRecord record = new QuestRecord();
        record.started = JsonUtil.getLong(json, "s", 0);
        record.completed = JsonUtil.getLong(json, "c", 0);
        record.timesCompleted = JsonUtil.getInt(json, "n", 0);
        record.cooldownUntil = JsonUtil.getLong(json, "cd", 0);
        return record;
    }
}
