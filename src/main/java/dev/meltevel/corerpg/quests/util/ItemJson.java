/*
 * Converts item stacks to and from the JSON used by the quest book. write picks the shortest form:
 * "minecraft:air" for an empty stack, a bare id string for a single item with no component
 * changes, or the vanilla codec through ctx.ops() otherwise. read accepts both forms. It turns
 * unregistered ids into the missing-item placeholder, which carries the original JSON text and id
 * in custom data. write returns that JSON unchanged, so unknown items survive a load and save, and
 * missingId reads the stored id back out.
 */
package dev.meltevel.corerpg.quests.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import dev.meltevel.corerpg.quests.CoreQuests;
import dev.meltevel.corerpg.quests.registry.ModRegistry;
import dev.meltevel.corerpg.quests.schema.JsonCtx;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;

/**
 * Item JSON format:
 * <ul>
 *   <li>{@code "minecraft:diamond_sword"} — id only</li>
 *   <li>full vanilla item object ({@code id}, {@code count}, {@code components}) for anything else</li>
 * </ul>
 * Items whose mod is missing are preserved as the missing-item placeholder with the original
 * definition stashed in custom data.
 */
public final class ItemJson {
    /**
     * The custom-data key that holds the original JSON element serialized as a string.
     */
    private static final String ORIGINAL = "corerpg_quests:original";

    private ItemJson() {}

    public static JsonElement write(ItemStack stack, JsonCtx ctx) {
        if (stack.isEmpty()) return new JsonPrimitive("minecraft:air");

        // Round-trip a previously missing item as-is
        if (ModRegistry.MISSING_ITEM != null && stack.is(ModRegistry.MISSING_ITEM.get())) {
            CustomData data = stack.get(DataComponents.CUSTOM_DATA);
            if (data != null && data.copyTag().contains(ORIGINAL)) {
                // The stored text is reparsed so the output is the same element that was read; a
                // key that isn't readable as a string falls back to an air id.
                return JsonParser.parseString(data.copyTag().getStringOr(ORIGINAL, "\"minecraft:air\""));
            }
        }

        // A count of 1 with no component patch is exactly what read rebuilds from a bare id, since
        // new ItemStack(item) has count 1.
        if (stack.getCount() == 1 && stack.getComponentsPatch().isEmpty()) {
            return new JsonPrimitive(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
        }
        return ItemStack.CODEC.encodeStart(ctx.ops(), stack)
                .getOrThrow(error -> new IllegalArgumentException("Cannot save item " + stack + ": " + error));
    }

    public static ItemStack read(JsonElement json, JsonCtx ctx) {
        // A string gives the id directly; an object uses its "id" field, and an object without one
        // gives empty text for the parse check below.
        String idText = json.isJsonPrimitive()
                ? json.getAsString()
                : json.getAsJsonObject().has("id") ? json.getAsJsonObject().get("id").getAsString() : "";
        Identifier id = Identifier.tryParse(idText.trim());
        if (id == null) throw new IllegalArgumentException("Invalid item id '" + idText + "'");

        // Air is matched before the registry lookup, so both forms of air read back as
        // ItemStack.EMPTY.
        if (id.equals(BuiltInRegistries.ITEM.getKey(Items.AIR))) return ItemStack.EMPTY;

        // An id that is well formed but not registered goes to the placeholder, whichever JSON
        // form it came in.
        if (!BuiltInRegistries.ITEM.containsKey(id)) {
            return missing(json, id);
        }
        if (json.isJsonPrimitive()) {
            Item item = BuiltInRegistries.ITEM.getValue(id);
            return new ItemStack(item);
        }
        JsonObject object = json.getAsJsonObject();
        // Codec errors are logged. A partial result is used when the codec can give one; otherwise
        // a plain single item of the parsed id is returned.
        return ItemStack.CODEC.parse(ctx.ops(), object)
                .resultOrPartial(error -> CoreQuests.LOG.warn("Item {}: {}", object, error))
                .orElseGet(() -> new ItemStack(BuiltInRegistries.ITEM.getValue(id)));
    }

    private static ItemStack missing(JsonElement json, Identifier id) {
        CoreQuests.LOG.warn("Unknown item {} in the quest book (is its mod missing?); keeping it as a placeholder", id);
        // Without a registered placeholder item, an unknown item reads as empty and its definition
        // is not kept.
        if (ModRegistry.MISSING_ITEM == null) return ItemStack.EMPTY;
        ItemStack stack = new ItemStack(ModRegistry.MISSING_ITEM.get());
        CompoundTag tag = new CompoundTag();
        // Stores the element's compact JSON text, which write later reparses.
        tag.putString(ORIGINAL, json.toString());
        tag.putString("corerpg_quests:missing_id", id.toString());
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return stack;
    }

    public static String missingId(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        // Returns null both when there is no custom data and when the key is absent, so a null
        // result also covers ordinary stacks.
        return data == null ? null : data.copyTag().getString("corerpg_quests:missing_id").orElse(null);
    }
}
