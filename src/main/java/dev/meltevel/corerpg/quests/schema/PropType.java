/*
 * Base for the handlers that map one property value to JSON and back. Subclasses supply write and
 * read, and override copy, same or validate only when the value is mutable, lacks content equality
 * or has limits. Prop uses same to skip defaults, copy to avoid sharing, and the exceptions from
 * read to fall back to defaults.
 */
package dev.meltevel.corerpg.quests.schema;

import com.google.gson.JsonElement;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

/**
 * How a single property moves between an object and its JSON.
 *
 * @param <T> the in-memory type accessed through the property's getter/setter
 */
public abstract class PropType<T> {
    private final EditorKind editorKind;

    protected PropType(EditorKind editorKind) {
        this.editorKind = editorKind;
    }

    /** Which widget the editor should render for a property of this type. */
    public final EditorKind editorKind() {
        return editorKind;
    }

    /** Writes {@code value} to JSON. */
    public abstract JsonElement write(T value, JsonCtx ctx);

    /** Reads a value back, throwing {@link RuntimeException} when {@code json} is not valid. */
    public abstract T read(JsonElement json, JsonCtx ctx);

    /**
     * A copy of {@code value} that can be stored without aliasing the original; mutable types
     * override this.
     */
    public T copy(T value) {
        // Identity is right only for immutable values; a mutable type that kept it would share one
        // object between the field and its default.
        return value;
    }

    /** Whether {@code a} and {@code b} are the same value, for the default-elision check. */
    public boolean same(@Nullable T a, @Nullable T b) {
        return Objects.equals(a, b);
    }

    /** {@code null} when {@code value} is acceptable, otherwise the reason it is not. */
    @Nullable
    public String validate(T value) {
        return null;
    }
}
