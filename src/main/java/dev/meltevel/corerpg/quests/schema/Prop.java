/*
 * Binds one JSON key to a live field through a getter and setter, and uses its PropType to copy,
 * compare, write and read values. writeTo leaves out values equal to the default, and readFrom
 * puts the default back for any missing key, so a written object reads back to the same state.
 * Values pass through type.copy on the way in through set and on the way out of defaultValue(), so
 * the stored default is never shared with the field.
 */
package dev.meltevel.corerpg.quests.schema;

import com.google.gson.JsonObject;

import dev.meltevel.corerpg.quests.CoreQuests;

import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * One getter/setter wired to a {@link PropType}, together with its default value and category.
 */
public final class Prop<T> {
    private final String key;
    private final PropType<T> type;
    private final T defaultValue;
    private final Supplier<T> getter;
    private final Consumer<T> setter;
    private final String category;
    /**
     * Starts false and is only turned on by hideInEditor, which returns this for chaining.
     */
    private boolean editorHidden;

    Prop(String key, PropType<T> type, T defaultValue, Supplier<T> getter, Consumer<T> setter, String category) {
        this.key = key;
        this.type = type;
        this.defaultValue = defaultValue;
        this.getter = getter;
        this.setter = setter;
        this.category = category;
    }

    public String key() {
        return key;
    }

    public PropType<T> type() {
        return type;
    }

    public T defaultValue() {
        return type.copy(defaultValue);
    }

    public String category() {
        return category;
    }

    /**
     * True when the editor should not offer this field directly. Still read and written as JSON.
     */
    public boolean editorHidden() {
        return editorHidden;
    }

    public Prop<T> hideInEditor() {
        editorHidden = true;
        return this;
    }

    public T get() {
        return getter.get();
    }

    public void set(T value) {
        setter.accept(value == null ? null : type.copy(value));
    }

    /**
     * Compares against the stored default directly, without copying, using type.same so that item
     * stacks and lists compare by content.
     */
    public boolean isDefault() {
        return type.same(get(), defaultValue);
    }

    public void writeTo(JsonObject json, JsonCtx ctx) {
        if (!isDefault()) json.add(key, type.write(get(), ctx));
    }

    /**
     * Reads {@code key} if present, resetting to {@link #defaultValue()} otherwise, and also
     * falling back to the default (with a warning) when the stored value is present but unreadable.
     */
    public void readFrom(JsonObject json, JsonCtx ctx, String owner) {
        // A JSON null is handled like a missing key. The try also wraps the setter, so a setter
        // that throws ends up at the default too.
        if (json.has(key) && !json.get(key).isJsonNull()) {
            try {
                set(type.read(json.get(key), ctx));
            } catch (RuntimeException e) {
                CoreQuests.LOG.warn("{}: invalid value for '{}' ({}); using the default",
                    owner, key, e.getMessage());
                set(defaultValue());
            }
        } else {
            set(defaultValue());
        }
    }
}
