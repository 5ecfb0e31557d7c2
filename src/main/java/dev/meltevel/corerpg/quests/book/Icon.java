/*
 * Holds an immutable icon value that is an item stack, a texture, or empty. The factories collapse
 * empty stacks to the shared EMPTY and copy stacks at count 1. In JSON a texture becomes
 * {"texture": id}, an empty icon becomes "", and a stack goes through ItemJson; fromJson reverses
 * each form.
 */
package dev.meltevel.corerpg.quests.book;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import dev.meltevel.corerpg.quests.schema.JsonCtx;
import dev.meltevel.corerpg.quests.util.ItemJson;

import java.util.Objects;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

import org.jetbrains.annotations.Nullable;

/**
 * An icon value: either an item stack or a UI texture. Stacks passed to {@link #of(ItemStack)}
 * are held as a count-1 copy so they never alias caller-owned stacks.
 */
public final class Icon {
    /**
     * Shared empty instance returned for any empty stack or blank JSON.
     */
    public static final Icon EMPTY = new Icon(ItemStack.EMPTY, null);

    private final ItemStack stack;
    @Nullable
    private final Identifier texture;

    private Icon(ItemStack stack, @Nullable Identifier texture) {
        this.stack = stack;
        this.texture = texture;
    }

    public static Icon of(ItemStack stack) {
        // A stack of 16 torches becomes a new one-count copy; an empty stack returns EMPTY instead
        // of a new instance.
        return stack.isEmpty() ? EMPTY : new Icon(stack.copyWithCount(1), null);
    }

    public static Icon of(ItemLike item) {
        return of(new ItemStack(item));
    }

    public static Icon texture(Identifier texture) {
        return new Icon(ItemStack.EMPTY, texture);
    }

    public boolean isEmpty() {
        // Empty only when there is neither a stack nor a texture.
        return stack.isEmpty() && texture == null;
    }

    public ItemStack stack() {
        return stack;
    }

    @Nullable
    public Identifier texture() {
        return texture;
    }

    public Icon copy() {
        // Copies the stack, keeps the same texture Identifier, and returns the shared EMPTY for
        // empty icons.
        return isEmpty() ? EMPTY : new Icon(stack.copy(), texture);
    }

    public JsonElement toJson(JsonCtx ctx) {
        // Texture takes precedence and is written as its namespace:path string.
        if (texture != null) {
            JsonObject o = new JsonObject();
            o.addProperty("texture", texture.toString());
            return o;
        }
        return stack.isEmpty() ? new JsonPrimitive("") : ItemJson.write(stack, ctx);
    }

    public static Icon fromJson(JsonElement json, JsonCtx ctx) {
        // A blank string reads back as EMPTY, matching the "" that toJson writes for empty icons.
        if (json.isJsonPrimitive() && json.getAsString().isBlank()) return EMPTY;
        if (json.isJsonObject() && json.getAsJsonObject().has("texture")) {
            Identifier id = Identifier.tryParse(json.getAsJsonObject().get("texture").getAsString());
            // An unparsable texture id throws instead of falling back to an empty icon.
            if (id == null) throw new IllegalArgumentException("Invalid texture " + json);
            return texture(id);
        }
        // Any other shape is read as an item, and of() then normalizes the count to 1 and an empty
        // result to EMPTY.
        return of(ItemJson.read(json, ctx));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Icon other)) return false;
        return ItemStack.matches(stack, other.stack) && Objects.equals(texture, other.texture);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: equal icons share the same texture, or stacks with the same item
        // and components, so their hashes agree.
        return texture != null ? texture.hashCode() : ItemStack.hashItemAndComponents(stack);
    }
}
