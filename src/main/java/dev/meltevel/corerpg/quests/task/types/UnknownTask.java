/*
 * Keeps a task whose type isn't recognised so that saving doesn't lose it. fromJson stores a deep
 * copy of the incoming object before the base class reads it. toJson and propsToJson both return a
 * fresh copy of that object with the current id written in. originalType reads the stored type for
 * the title.
 */
package dev.meltevel.corerpg.quests.task.types;

import com.google.gson.JsonObject;

import dev.meltevel.corerpg.quests.book.Icon;
import dev.meltevel.corerpg.quests.schema.JsonCtx;
import dev.meltevel.corerpg.quests.task.Task;
import dev.meltevel.corerpg.quests.task.TaskType;
import dev.meltevel.corerpg.quests.task.TaskTypes;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Items;

/**
 * Holds a task of an unrecognised type verbatim.
 * Its raw JSON is kept and written back unchanged. It is never satisfied.
 */
public class UnknownTask extends Task {
    /**
     * Starts as an empty object, so originalType and toJson work even before fromJson runs.
     */
    private JsonObject raw = new JsonObject();

    @Override public TaskType<?> type() { return TaskTypes.UNKNOWN; }

    /** The {@code type} the stored JSON used, or {@code ?} if it had none. */
    public String originalType() {
        return raw.has("type") ? raw.get("type").getAsString() : "?";
    }

    @Override
    public JsonObject toJson(JsonCtx ctx) {
        // Hands out a copy so callers can't change the stored JSON; the current id replaces any id
        // that was stored.
        JsonObject copy = raw.deepCopy();
        copy.addProperty("id", id);
        return copy;
    }

    @Override public JsonObject propsToJson(JsonCtx ctx) { return toJson(ctx); }

    @Override
    public void fromJson(JsonObject json, JsonCtx ctx) {
        // Copies the input so later changes to the caller's object don't reach the saved data.
        raw = json.deepCopy();
        super.fromJson(json, ctx);
    }

    /** Unreachable maximum, so the task is never completable. */
    @Override public long maxProgress() { return Long.MAX_VALUE; }

    @Override
    protected Component defaultTitle() {
        return Component.translatable("corerpg_quests.task.unknown", originalType());
    }

    @Override protected Icon defaultIcon() { return Icon.of(Items.BARRIER); }
}
