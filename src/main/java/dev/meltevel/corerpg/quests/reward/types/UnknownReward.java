/*
 * Stands in for a reward whose type is not recognised. It keeps a deep copy of the JSON it was
 * loaded from and writes that object back, with the current id, when serialised, so re-saving
 * keeps every original field. Claiming does nothing. The title names the original type string, and
 * the icon is a barrier.
 */
package dev.meltevel.corerpg.quests.reward.types;

import com.google.gson.JsonObject;

import dev.meltevel.corerpg.quests.book.Icon;
import dev.meltevel.corerpg.quests.reward.Reward;
import dev.meltevel.corerpg.quests.reward.RewardContext;
import dev.meltevel.corerpg.quests.reward.RewardType;
import dev.meltevel.corerpg.quests.reward.RewardTypes;
import dev.meltevel.corerpg.quests.schema.JsonCtx;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Items;

/**
 * Placeholder for a reward of a type we don't have. It round-trips its original JSON so data isn't
 * lost when re-saving, but never grants anything in-game.
 */
public class UnknownReward extends Reward {
    /**
     * Starts as an empty object, so originalType() returns "?" until fromJson has run.
     */
    private JsonObject raw = new JsonObject();

    @Override public RewardType<?> type() { return RewardTypes.UNKNOWN; }

    public String originalType() { return raw.has("type") ? raw.get("type").getAsString() : "?"; }

    @Override public JsonObject toJson(JsonCtx ctx) {
        // The stored object is deep-copied so callers that change the result leave raw untouched;
        // the id is then overwritten from the current field.
        JsonObject copy = raw.deepCopy();
        copy.addProperty("id", id);
        return copy;
    }

    /**
     * The props view returns the same full object as toJson, original type included.
     */
    @Override public JsonObject propsToJson(JsonCtx ctx) { return toJson(ctx); }

    @Override public void fromJson(JsonObject json, JsonCtx ctx) {
        // The copy is taken before super.fromJson, so raw keeps every field of the input,
        // including the ones the base class reads.
        this.raw = json.deepCopy();
        super.fromJson(json, ctx);
    }

    @Override public void claim(RewardContext ctx) { /* unknown rewards cannot be granted */ }

    @Override protected Component defaultTitle() { return Component.translatable("corerpg_quests.reward.unknown", originalType()); }
    @Override protected Icon defaultIcon() { return Icon.of(Items.BARRIER); }
}
