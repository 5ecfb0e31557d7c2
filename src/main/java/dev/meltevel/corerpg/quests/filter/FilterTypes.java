/*
 * Maps filter names to factories that turn parsed Arg trees into ItemFilter objects, and turns
 * bare atoms and quoted strings into shorthand filters. The static block registers every built-in
 * type once, when the class is initialized; each factory checks its argument count and kinds
 * through the shared helpers and throws FilterException at the call's position. Custom predicates
 * go into a separate concurrent map, and adding one clears FilterCache so that expressions are
 * compiled again.
 */
package dev.meltevel.corerpg.quests.filter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;

import org.jetbrains.annotations.Nullable;

/**
 * The registry of every filter that can appear in an expression.
 *
 * <p>Each type declares its name, its aliases and how its call arguments are
 * interpreted.
 *
 * <p>Other code can add predicates with {@link #registerCustom(String, Predicate)}
 * and refer to them as {@code custom(key)} in an expression.
 */
public final class FilterTypes {

    /**
     * @param name      canonical name
     * @param aliases   other names accepted by the parser, e.g. {@code has}
     * @param signature how the call is written, e.g. {@code food([nutrition])}
     * @param example   a complete, working filter of this type
     */
    public record Type(String name, List<String> aliases, String signature, String example, Factory factory) {
    }

    /** Builds the filter for a parsed call. */
    @FunctionalInterface
    public interface Factory {
        /**
         * args are the call's raw, not yet interpreted arguments; position is the offset where the
         * call starts, used for errors.
         */
        ItemFilter create(List<FilterParser.Arg> args, int position);
    }

    /**
     * Keyed by canonical name only, so all() lists each type once.
     */
    private static final Map<String, Type> TYPES = new LinkedHashMap<>();
    /**
     * Holds canonical names and aliases, all in lower case, and is used for lookups. register is
     * private and only the static block calls it, so both maps are filled once during class
     * initialization and only read after that.
     */
    private static final Map<String, Type> BY_NAME = new LinkedHashMap<>();
    private static final Map<String, Predicate<ItemStack>> CUSTOM = new ConcurrentHashMap<>();

    private FilterTypes() {
    }

    static {
        register("item", List.of(), "item(id)", "minecraft:diamond", (a, p) ->
                new Filters.ItemIs(id(single(a, p, "item"))));
        register("tag", List.of(), "tag(id)", "#c:ingots", (a, p) ->
                new Filters.TagIs(id(single(a, p, "tag"))));
        register("mod", List.of(), "mod(name)", "@create", (a, p) ->
                new Filters.ModIs(text(single(a, p, "mod"))));

        register("any", List.of("or"), "any(filter, ...)", "any(#c:ingots, #c:gems)", (a, p) ->
                new Filters.Any(children(a, p, "any")));
        register("all", List.of("and"), "all(filter, ...)", "all(@create, block())", (a, p) ->
                new Filters.All(children(a, p, "all")));
        register("one", List.of("only_one", "xor"), "one(filter, ...)", "one(#c:ores, @create)", (a, p) ->
                new Filters.OnlyOne(children(a, p, "one")));
        register("not", List.of(), "not(filter)", "not(block())", (a, p) ->
                new Filters.Not(toFilter(single(a, p, "not"))));

        register("block", List.of(), "block()", "block()", (a, p) -> {
            noArgs(a, p, "block");
            return new Filters.IsBlock();
        });
        register("food", List.of(), "food([nutrition])", "food(>=6)", (a, p) ->
                new Filters.Food(a.isEmpty() ? null : comparison(single(a, p, "food"))));
        register("durability", List.of(), "durability(remaining)", "durability(<25%)", (a, p) ->
                new Filters.Durability(comparison(single(a, p, "durability"))));
        // stack_size and max_stack share one filter class; the boolean is the only difference
        // between them.
        register("stack_size", List.of("count"), "stack_size(count)", "stack_size(>=16)", (a, p) ->
                new Filters.StackSize(comparison(single(a, p, "stack_size")), false));
        register("max_stack", List.of(), "max_stack(count)", "max_stack(=1)", (a, p) ->
                new Filters.StackSize(comparison(single(a, p, "max_stack")), true));

        register("name", List.of(), "name(\"text\")", "name(\"Ancient\")", (a, p) ->
                new Filters.Name(text(single(a, p, "name")), false));
        // The pattern is compiled here only to check it, so a bad regex becomes a FilterException
        // at parse time; the filter keeps the source string.
        register("name_regex", List.of(), "name_regex(\"pattern\")", "name_regex(\"^Rune.*\")", (a, p) -> {
            String pattern = text(single(a, p, "name_regex"));
            try {
                Pattern.compile(pattern);
            } catch (PatternSyntaxException e) {
                throw new FilterException("Invalid pattern: " + e.getDescription(), p);
            }
            return new Filters.Name(pattern, true);
        });
        register("component", List.of("has"), "component(id)", "component(minecraft:custom_name)", (a, p) ->
                new Filters.HasComponent(id(single(a, p, "component"))));
        register("enchanted", List.of(), "enchanted()", "enchanted()", (a, p) -> {
            noArgs(a, p, "enchanted");
            return new Filters.Enchanted(null, null);
        });
        register("enchant", List.of(), "enchant(id[, level])", "enchant(minecraft:sharpness, >=3)", (a, p) -> {
            // Takes one or two arguments: the enchantment id, then an optional Comparison for the
            // level.
            if (a.isEmpty() || a.size() > 2) {
                throw new FilterException("enchant() takes an enchantment id and an optional level", p);
            }
            return new Filters.Enchanted(id(a.get(0)), a.size() == 2 ? comparison(a.get(1)) : null);
        });
        register("rarity", List.of(), "rarity(name)", "rarity(epic)", (a, p) -> {
            // Matching is case-insensitive against each Rarity's serialized name; "EPIC" finds the
            // same value as "epic".
            String value = text(single(a, p, "rarity")).toLowerCase(Locale.ROOT);
            for (Rarity r : Rarity.values()) {
                if (r.getSerializedName().equals(value)) return new Filters.RarityIs(r);
            }
            throw new FilterException("Unknown rarity '" + value + "' (common, uncommon, rare, epic)", p);
        });
        register("custom", List.of(), "custom(key)", "custom(my_mod:relics)", (a, p) ->
                new Filters.Custom(text(single(a, p, "custom"))));

        register("always", List.of("true"), "always()", "always()", (a, p) -> {
            noArgs(a, p, "always");
            // always() and never() return the shared ALL and NONE instances rather than new
            // objects.
            return Filters.ALL;
        });
        register("never", List.of("false"), "never()", "never()", (a, p) -> {
            noArgs(a, p, "never");
            return Filters.NONE;
        });
    }

    /** Class-loading hook, so the built-ins exist before the parser is used. */
    public static void bootstrap() {
    }

    private static void register(String name, List<String> aliases, String signature, String example,
                                 Factory factory) {
        Type type = new Type(name, aliases, signature, example, factory);
        TYPES.put(name, type);
        BY_NAME.put(name, type);
        // An alias points to the same Type object; reusing a name or alias replaces the earlier
        // entry.
        aliases.forEach(a -> BY_NAME.put(a, type));
    }

    /** All filter types, in registration order. */
    public static Collection<Type> all() {
        return Collections.unmodifiableCollection(TYPES.values());
    }

    /** Registers a named custom predicate usable as {@code custom(key)}. */
    public static void registerCustom(String key, Predicate<ItemStack> predicate) {
        CUSTOM.put(key, predicate);
        FilterCache.clear();
    }

    @Nullable
    public static Predicate<ItemStack> customPredicate(String key) {
        return CUSTOM.get(key);
    }

    /** Interprets a parsed argument as a filter. */
    public static ItemFilter toFilter(FilterParser.Arg arg) {
        return switch (arg) {
            case FilterParser.Arg.Call call -> {
                // The name is lower-cased, so "ANY(...)" and "Or(...)" reach the same types as
                // "any" and "or".
                Type type = BY_NAME.get(call.name().toLowerCase(Locale.ROOT));
                if (type == null) {
                    throw new FilterException("Unknown filter '" + call.name() + "'", call.position());
                }
                yield type.factory().create(call.args(), call.position());
            }
            case FilterParser.Arg.Atom atom -> shorthand(atom.text(), atom.position());
            // A bare string is a name match.
            case FilterParser.Arg.Str literal -> new Filters.Name(literal.text(), false);
        };
    }

    /** {@code minecraft:diamond}, {@code #c:ingots} and {@code @create} as shorthands. */
    private static ItemFilter shorthand(String text, int position) {
        // "#c:ingots" becomes a tag match on c:ingots, "@create" becomes a mod match, and anything
        // else, such as "minecraft:diamond", is read as an item id.
        if (text.startsWith("#")) return new Filters.TagIs(parseId(text.substring(1), position));
        if (text.startsWith("@")) {
            String mod = text.substring(1).trim();
            // Only lower-case mod ids pass, so "@Create" is rejected.
            if (!mod.matches("[a-z0-9_.-]+")) {
                throw new FilterException("Invalid mod id '" + mod + "'", position);
            }
            return new Filters.ModIs(mod);
        }
        return new Filters.ItemIs(parseId(text, position));
    }

    // ----- argument interpretation ----------------------------------------

    private static Identifier parseId(String text, int position) {
        Identifier id = Identifier.tryParse(text.trim());
        // tryParse signals an unreadable id by returning null, which is turned into a positioned
        // error.
        if (id == null) throw new FilterException("Invalid id '" + text.trim() + "'", position);
        return id;
    }

    private static FilterParser.Arg single(List<FilterParser.Arg> args, int position, String name) {
        // Zero arguments and two or more both fail with the same message.
        if (args.size() != 1) {
            throw new FilterException(name + "() takes exactly one argument", position);
        }
        return args.getFirst();
    }

    private static void noArgs(List<FilterParser.Arg> args, int position, String name) {
        if (!args.isEmpty()) {
            throw new FilterException(name + "() takes no arguments", position);
        }
    }

    private static List<ItemFilter> children(List<FilterParser.Arg> args, int position, String name) {
        if (args.isEmpty()) {
            throw new FilterException(name + "() needs at least one filter", position);
        }
        List<ItemFilter> children = new ArrayList<>(args.size());
        // Each child is interpreted recursively; the immutable copy stops the resulting filter's
        // list from being changed later.
        args.forEach(a -> children.add(toFilter(a)));
        return List.copyOf(children);
    }

    /** An id argument; a leading {@code #} is accepted and dropped. */
    private static Identifier id(FilterParser.Arg arg) {
        String text = text(arg);
        // The # is dropped, so tag(#c:ingots) and tag(c:ingots) build the same filter.
        if (text.startsWith("#")) text = text.substring(1);
        return parseId(text, arg.position());
    }

    private static String text(FilterParser.Arg arg) {
        return switch (arg) {
            case FilterParser.Arg.Atom atom -> atom.text();
            case FilterParser.Arg.Str literal -> literal.text();
            // Where a plain value is expected, a nested call is rejected at that call's own
            // position.
            case FilterParser.Arg.Call call -> throw new FilterException(
                    "Expected a value, not " + call.name() + "(...)", call.position());
        };
    }

    private static Comparison comparison(FilterParser.Arg arg) {
        // Errors inside the comparison point at the argument, not at the enclosing call.
        return Comparison.parse(text(arg), arg.position());
    }
}
