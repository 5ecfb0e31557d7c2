/*
 * Collects a node type's properties in declaration order and runs JSON reads and writes over all
 * of them. Callers set a category, then add properties through the typed helpers. Each helper
 * picks the matching PropTypes handler and a fixed default: an empty list, "", a null ref,
 * ItemStack.EMPTY or Icon.EMPTY. add enforces unique keys, so get and the JSON keys map one to
 * one.
 */
package dev.meltevel.corerpg.quests.schema;

import com.google.gson.JsonObject;

import dev.meltevel.corerpg.quests.book.Icon;
import dev.meltevel.corerpg.quests.task.Ref;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.resources.Identifier;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Builder for a node type's {@link Prop}s, with typed adders for the built-in property types.
 */
public final class Props implements Iterable<Prop<?>> {

    /**
     * Kept in insertion order, which fixes the order of JSON keys, categories and iteration.
     */
    private final List<Prop<?>> props = new ArrayList<>();

    /** Category applied to each property you add after this call, until changed. */
    private String category = "general";

    /**
     * Affects only later adds, because each Prop takes the current category when it is created;
     * changing it afterwards leaves earlier properties where they were.
     */
    public Props category(String category) {
        this.category = category;
        return this;
    }

    /** Adds a property under an explicit type; rejects a key that is already taken. */
    public <T> Prop<T> add(String key, PropType<T> type, T defaultValue, Supplier<T> getter,
                           Consumer<T> setter) {
        // Linear scan over the existing keys. The check runs before the Prop is built, so a
        // rejected key leaves the list unchanged.
        for (Prop<?> p : props)
            if (p.key().equals(key)) throw new IllegalStateException("Duplicate property " + key);
        Prop<T> prop = new Prop<>(key, type, defaultValue, getter, setter, category);
        props.add(prop);
        return prop;
    }

    public Prop<String> string(String key, String def, Supplier<String> get, Consumer<String> set) {
        return add(key, PropTypes.STRING, def, get, set);
    }

    public Prop<List<String>> text(String key, Supplier<List<String>> get, Consumer<List<String>> set) {
        // List.of() is immutable, but the TEXT type copies the default before it reaches the
        // field, so the field gets an ArrayList.
        return add(key, PropTypes.TEXT, List.of(), get, set);
    }

    public Prop<List<String>> stringList(String key, Supplier<List<String>> get, Consumer<List<String>> set) {
        return add(key, PropTypes.STRING_LIST, List.of(), get, set);
    }

    public Prop<List<String>> idList(String key, Supplier<List<String>> get, Consumer<List<String>> set) {
        return add(key, PropTypes.ID_LIST, List.of(), get, set);
    }

    public Prop<String> id(String key, Supplier<String> get, Consumer<String> set) {
        return add(key, PropTypes.ID, "", get, set);
    }

    public Prop<Boolean> bool(String key, boolean def, Supplier<Boolean> get, Consumer<Boolean> set) {
        return add(key, PropTypes.BOOL, def, get, set);
    }

    /**
     * A fresh range type is built on each call, so every integer property carries its own bounds.
     */
    public Prop<Integer> integer(String key, int def, int min, int max,
                                 Supplier<Integer> get, Consumer<Integer> set) {
        return add(key, PropTypes.intRange(min, max), def, get, set);
    }

    public Prop<Long> longValue(String key, long def, long min, long max,
                                Supplier<Long> get, Consumer<Long> set) {
        return add(key, PropTypes.longRange(min, max), def, get, set);
    }

    public Prop<Double> decimal(String key, double def, double min, double max,
                                Supplier<Double> get, Consumer<Double> set) {
        return add(key, PropTypes.doubleRange(min, max), def, get, set);
    }

    public Prop<Integer> color(String key, int def, Supplier<Integer> get, Consumer<Integer> set) {
        return add(key, PropTypes.COLOR, def, get, set);
    }

    public <E extends Enum<E> & StringRepresentable> Prop<E> enumValue(String key, Class<E> enumClass,
                                                                       E def, Supplier<E> get, Consumer<E> set) {
        return add(key, PropTypes.enumType(enumClass), def, get, set);
    }

    /**
     * The default may be null. ResourceType keeps identity copy and Objects.equals, so a null
     * field counts as default and is not written.
     */
    public Prop<Identifier> resource(String key, ResourceKind kind, @Nullable Identifier def,
                                     Supplier<Identifier> get, Consumer<Identifier> set) {
        return add(key, PropTypes.resource(kind), def, get, set);
    }

    public Prop<Ref> ref(String key, ResourceKind kind, Supplier<Ref> get, Consumer<Ref> set) {
        // The default is always null, so an unset reference is left out of the JSON and reads back
        // as null.
        return add(key, PropTypes.ref(kind), null, get, set);
    }

    public Prop<ItemStack> item(String key, Supplier<ItemStack> get, Consumer<ItemStack> set) {
        return add(key, PropTypes.ITEM_STACK, ItemStack.EMPTY, get, set);
    }

    public Prop<List<ItemStack>> items(String key, Supplier<List<ItemStack>> get,
                                       Consumer<List<ItemStack>> set) {
        return add(key, PropTypes.ITEM_LIST, List.of(), get, set);
    }

    public Prop<Icon> icon(String key, Supplier<Icon> get, Consumer<Icon> set) {
        return add(key, PropTypes.ICON, Icon.EMPTY, get, set);
    }

    public Prop<String> filter(String key, Supplier<String> get, Consumer<String> set) {
        return add(key, PropTypes.FILTER, "", get, set);
    }

    @Nullable
    public Prop<?> get(String key) {
        // Returns the first match, and add guarantees there is at most one; an unknown key gives
        // null.
        for (Prop<?> p : props) if (p.key().equals(key)) return p;
        return null;
    }

    public List<Prop<?>> list() {
        // A read-only view over the live list, so properties added later show through it.
        return Collections.unmodifiableList(props);
    }

    public Set<String> categories() {
        // LinkedHashSet drops repeats and keeps each category where it first appeared: adds under
        // "general", "rewards", "general" give ["general", "rewards"].
        Set<String> set = new LinkedHashSet<>();
        props.forEach(p -> set.add(p.category()));
        return set;
    }

    public void writeTo(JsonObject json, JsonCtx ctx) {
        // Adds to the given object without clearing it, so keys already in it stay when no
        // non-default property overwrites them.
        for (Prop<?> p : props) p.writeTo(json, ctx);
    }

    public void readFrom(JsonObject json, JsonCtx ctx, String owner) {
        // Every property is set, present or not, so reading into a reused object resets whatever
        // the JSON leaves out. owner only labels the warnings.
        for (Prop<?> p : props) p.readFrom(json, ctx, owner);
    }

    @Override
    public Iterator<Prop<?>> iterator() {
        // Goes through list(), so the iterator's remove throws instead of changing the properties.
        return list().iterator();
    }
}
