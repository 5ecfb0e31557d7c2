/*
 * Defines the shared PropType instances and the factories for strings, lists, ids, numbers,
 * colours, enums, resources, items and icons. Each handler's read throws on JSON of the wrong
 * shape, and Prop.readFrom turns that into the default. Several readers also accept a looser form
 * than their writer produces, such as a bare string for a list. Range factories clamp on read, so
 * only values set directly, as from the editor, can fall outside the bounds that validate reports.
 */
package dev.meltevel.corerpg.quests.schema;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import dev.meltevel.corerpg.quests.book.Icon;
import dev.meltevel.corerpg.quests.filter.FilterParser;
import dev.meltevel.corerpg.quests.task.Ref;
import dev.meltevel.corerpg.quests.util.Ids;
import dev.meltevel.corerpg.quests.util.ItemJson;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.resources.Identifier;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * The built-in property types: handlers for the value kinds that appear across every object
 * type, each fixing both the JSON shape and the editor widget.
 */
public final class PropTypes {
    private PropTypes() {}

    /**
     * Written as a plain string; reading uses Gson's getAsString, which gives the text form of a
     * number or boolean and throws for an object.
     */
    public static final PropType<String> STRING = new PropType<>(EditorKind.STRING) {
        @Override
        public JsonElement write(String value, JsonCtx ctx) {
            return new JsonPrimitive(value);
        }
        @Override
        public String read(JsonElement json, JsonCtx ctx) {
            return json.getAsString();
        }
    };

    /** A filter expression. A blank expression is always valid. */
    public static final PropType<String> FILTER = new PropType<>(EditorKind.FILTER) {
        @Override
        public JsonElement write(String value, JsonCtx ctx) {
            return new JsonPrimitive(value);
        }
        @Override
        public String read(JsonElement json, JsonCtx ctx) {
            return json.getAsString();
        }
        @Override
        public @Nullable String validate(String value) {
            return value.isBlank() ? null : FilterParser.validate(value);
        }
    };

    /** Multi-line text, written as an array of lines; a single string is read back split on newlines. */
    public static final PropType<List<String>> TEXT = new PropType<>(EditorKind.TEXT) {
        @Override
        public JsonElement write(List<String> value, JsonCtx ctx) {
            JsonArray array = new JsonArray();
            value.forEach(array::add);
            return array;
        }
        @Override
        public List<String> read(JsonElement json, JsonCtx ctx) {
            List<String> lines = new ArrayList<>();
            if (json.isJsonArray()) {
                json.getAsJsonArray().forEach(e -> lines.add(e.getAsString()));
            } else {
                // The -1 limit keeps trailing empty lines, so "a\nb\n" reads as ["a", "b", ""] and
                // an empty string reads as one empty line.
                lines.addAll(List.of(json.getAsString().split("\n", -1)));
            }
            return lines;
        }
        @Override
        public List<String> copy(List<String> value) {
            // Copies into a fresh ArrayList, so the field never shares the list it was given or
            // the immutable List.of() default.
            return new ArrayList<>(value);
        }
    };

    public static final PropType<List<String>> STRING_LIST = listOf(EditorKind.STRING_LIST);

    /**
     * Same JSON shape as STRING_LIST, and a bare string still reads as a list of one, but every
     * entry is checked by validate.
     */
    public static final PropType<List<String>> ID_LIST = new PropType<>(EditorKind.ID_LIST) {
        @Override
        public JsonElement write(List<String> value, JsonCtx ctx) {
            JsonArray array = new JsonArray();
            value.forEach(array::add);
            return array;
        }
        @Override
        public List<String> read(JsonElement json, JsonCtx ctx) {
            List<String> ids = new ArrayList<>();
            if (json.isJsonArray()) {
                json.getAsJsonArray().forEach(e -> ids.add(e.getAsString()));
            } else {
                ids.add(json.getAsString()); // a bare string is a list of one
            }
            return ids;
        }
        @Override
        public List<String> copy(List<String> value) {
            return new ArrayList<>(value);
        }
        @Override
        public @Nullable String validate(List<String> value) {
            // Stops at the first invalid entry, so only that id is named in the message; an empty
            // list is valid.
            for (String id : value) if (!Ids.isValid(id)) return "Invalid id: " + id;
            return null;
        }
    };

    /**
     * A single id. The empty string that Props.id uses as its default passes validation, so an
     * unset id is never reported.
     */
    public static final PropType<String> ID = new PropType<>(EditorKind.ID_REF) {
        @Override
        public JsonElement write(String value, JsonCtx ctx) {
            return new JsonPrimitive(value);
        }
        @Override
        public String read(JsonElement json, JsonCtx ctx) {
            return json.getAsString();
        }
        @Override
        public @Nullable String validate(String value) {
            // An empty id is not an error; anything else must be valid.
            return !value.isEmpty() && !Ids.isValid(value) ? "Invalid id: " + value : null;
        }
    };

    public static final PropType<Boolean> BOOL = new PropType<>(EditorKind.BOOL) {
        @Override
        public JsonElement write(Boolean value, JsonCtx ctx) {
            return new JsonPrimitive(value);
        }
        @Override
        public Boolean read(JsonElement json, JsonCtx ctx) {
            return json.getAsBoolean();
        }
    };

    /** A 24-bit colour, stored as a {@code #RRGGBB} string. */
    public static final PropType<Integer> COLOR = new PropType<>(EditorKind.COLOR) {
        @Override
        public JsonElement write(Integer value, JsonCtx ctx) {
            // Masks off the top byte before formatting, and %06X pads with zeros: 0xFF becomes
            // "#0000FF", and 0x12FF8800 becomes "#FF8800".
            return new JsonPrimitive(String.format(Locale.ROOT, "#%06X", value & 0xFFFFFF));
        }
        // Arrays and objects fail at getAsJsonPrimitive and so fall back to the default.
        @Override
        public Integer read(JsonElement json, JsonCtx ctx) {
            // Accept a "#RRGGBB" string or a bare number.
            if (json.getAsJsonPrimitive().isNumber()) return json.getAsInt() & 0xFFFFFF;
            // Only strings reach here. Up to eight hex digits parse unsigned and keep their low
            // six after masking, so "#ff8800" gives 0xFF8800. Text that is not bare hex, like
            // "red" or "0xff8800", throws NumberFormatException.
            String s = json.getAsString().trim();
            if (s.startsWith("#")) s = s.substring(1);
            return Integer.parseUnsignedInt(s, 16) & 0xFFFFFF;
        }
    };

    /**
     * Each call builds a new handler that closes over its own bounds, so props with different
     * ranges never share one.
     */
    public static PropType<Integer> intRange(int min, int max) {
        return new PropType<>(EditorKind.INT) {
            @Override
            public JsonElement write(Integer value, JsonCtx ctx) {
                return new JsonPrimitive(value);
            }
            @Override
            public Integer read(JsonElement json, JsonCtx ctx) {
                // Reads as a long and clamps before narrowing, so 5000000000 with max 100 becomes
                // 100 instead of wrapping through the int cast.
                return (int) Math.clamp(json.getAsLong(), (long) min, (long) max);
            }
            @Override
            public @Nullable String validate(Integer value) {
                // Catches out-of-range values that arrive through set, since only read clamps and
                // set stores whatever it is given.
                return value >= min && value <= max ? null : "Must be between " + min + " and " + max;
            }
        };
    }

    public static PropType<Long> longRange(long min, long max) {
        return new PropType<>(EditorKind.LONG) {
            @Override
            public JsonElement write(Long value, JsonCtx ctx) {
                return new JsonPrimitive(value);
            }
            @Override
            public Long read(JsonElement json, JsonCtx ctx) {
                // Clamps to the nearest bound; with min 0, a stored -5 reads back as 0.
                return Math.max(min, Math.min(max, json.getAsLong()));
            }
            @Override
            public @Nullable String validate(Long value) {
                return value >= min && value <= max ? null : "Must be between " + min + " and " + max;
            }
        };
    }

    public static PropType<Double> doubleRange(double min, double max) {
        return new PropType<>(EditorKind.DOUBLE) {
            @Override
            public JsonElement write(Double value, JsonCtx ctx) {
                // Round to four decimals, and write whole values as integers.
                double rounded = Math.round(value * 10000d) / 10000d;
                // With four-decimal rounding, 1.23456 becomes 1.2346 and is written as a double,
                // while 2.00001 rounds to 2.0 and is written as the integer 2. The 1e15 bound
                // keeps the long cast exact. NaN rounds to 0 and is written as 0.
                if (rounded == Math.rint(rounded) && Math.abs(rounded) < 1e15)
                    return new JsonPrimitive((long) rounded);
                return new JsonPrimitive(rounded);
            }
            @Override
            public Double read(JsonElement json, JsonCtx ctx) {
                // Math.clamp passes NaN through unchanged, so a NaN read here is caught only by
                // validate.
                return Math.clamp(json.getAsDouble(), min, max);
            }
            @Override
            public @Nullable String validate(Double value) {
                // NaN fails every comparison, so the range test alone would accept it; the isNaN
                // check is what rejects it.
                return value < min || value > max || value.isNaN()
                    ? "Must be between " + min + " and " + max : null;
            }
        };
    }

    public static <E extends Enum<E> & StringRepresentable> EnumType<E> enumType(Class<E> clazz) {
        return new EnumType<>(clazz);
    }

    public static PropType<Identifier> resource(ResourceKind kind) {
        return new ResourceType(kind);
    }

    public static RefType ref(ResourceKind kind) {
        return new RefType(kind);
    }

    /**
     * Handles any enum that has serialized names; the JSON holds the name and not the constant's
     * Java name.
     */
    public static final class EnumType<E extends Enum<E> & StringRepresentable> extends PropType<E> {
        private final Class<E> clazz;

        EnumType(Class<E> clazz) {
            super(EditorKind.ENUM);
            this.clazz = clazz;
        }

        /**
         * The enum's constants in declaration order; getEnumConstants gives a fresh array on each
         * call.
         */
        public E[] values() {
            return clazz.getEnumConstants();
        }

        @Override
        public JsonElement write(E value, JsonCtx ctx) {
            return new JsonPrimitive(value.getSerializedName());
        }

        @Override
        public E read(JsonElement json, JsonCtx ctx) {
            String name = json.getAsString();
            // Linear scan that ignores case, so "Easy" and "easy" both read, and the first match
            // wins. Unknown names throw, and Prop.readFrom turns that into the default.
            for (E e : clazz.getEnumConstants())
                if (e.getSerializedName().equalsIgnoreCase(name)) return e;
            throw new IllegalArgumentException("Unknown value '" + name + "'");
        }
    }

    /**
     * Holds a plain Identifier; kind decides only whether a '#' is written.
     */
    public static final class ResourceType extends PropType<Identifier> {
        private final ResourceKind kind;

        ResourceType(ResourceKind kind) {
            super(EditorKind.RESOURCE);
            this.kind = kind;
        }

        public ResourceKind kind() {
            return kind;
        }

        @Override
        public JsonElement write(Identifier value, JsonCtx ctx) {
            // Tag kinds get a '#' prefix, so minecraft:logs under ITEM_TAG is written as
            // "#minecraft:logs".
            return new JsonPrimitive(kind.tag ? "#" + value : value.toString());
        }

        @Override
        public Identifier read(JsonElement json, JsonCtx ctx) {
            String s = json.getAsString().trim();
            // The '#' is stripped whatever the kind, so a written tag reads back to the same
            // Identifier, and a non-tag kind also accepts a prefixed value.
            if (s.startsWith("#")) s = s.substring(1);
            Identifier id = Identifier.tryParse(s);
            // tryParse gives null for text that is not a valid resource location, and that becomes
            // an exception here.
            if (id == null) throw new IllegalArgumentException("Invalid resource location '" + s + "'");
            return id;
        }
    }

    /**
     * Shares the RESOURCE widget with ResourceType but stores a Ref; null means no value and is
     * the default that Props.ref gives.
     */
    public static final class RefType extends PropType<Ref> {
        private final ResourceKind kind;

        RefType(ResourceKind kind) {
            super(EditorKind.RESOURCE);
            this.kind = kind;
        }

        public ResourceKind kind() {
            return kind;
        }

        @Override
        public JsonElement write(Ref value, JsonCtx ctx) {
            // Writes null as "", which read maps back to null, so the empty state round-trips.
            return new JsonPrimitive(value == null ? "" : value.toString());
        }

        @Override
        public Ref read(JsonElement json, JsonCtx ctx) {
            String s = json.getAsString();
            // Blank text, including text of only whitespace, means no reference; anything else
            // must parse or it throws.
            if (s.isBlank()) return null;
            Ref ref = Ref.parse(s);
            if (ref == null) throw new IllegalArgumentException("Invalid id or tag '" + s + "'");
            return ref;
        }
    }

    /**
     * Backs STRING_LIST. It has the same array shape as ID_LIST and reads a bare string as a list
     * of one, but it does not validate entries.
     */
    private static PropType<List<String>> listOf(EditorKind editorKind) {
        return new PropType<>(editorKind) {
            @Override
            public JsonElement write(List<String> value, JsonCtx ctx) {
                JsonArray array = new JsonArray();
                value.forEach(array::add);
                return array;
            }
            @Override
            public List<String> read(JsonElement json, JsonCtx ctx) {
                List<String> list = new ArrayList<>();
                if (json.isJsonArray()) {
                    json.getAsJsonArray().forEach(e -> list.add(e.getAsString()));
                } else {
                    list.add(json.getAsString());
                }
                return list;
            }
            @Override
            public List<String> copy(List<String> value) {
                return new ArrayList<>(value);
            }
        };
    }

    /**
     * Passes ctx on to ItemJson in both directions, so item data can use the registry-aware ops
     * from the context.
     */
    public static final PropType<ItemStack> ITEM_STACK = new PropType<>(EditorKind.ITEM_STACK) {
        @Override
        public JsonElement write(ItemStack value, JsonCtx ctx) {
            return ItemJson.write(value, ctx);
        }
        @Override
        public ItemStack read(JsonElement json, JsonCtx ctx) {
            return ItemJson.read(json, ctx);
        }
        @Override
        public ItemStack copy(ItemStack value) {
            // Stacks are mutable, so without this copy the field and its ItemStack.EMPTY default
            // or the caller's stack would be one object.
            return value.copy();
        }
        // ItemStack does not override equals, so compare contents explicitly.
        @Override
        public boolean same(@Nullable ItemStack a, @Nullable ItemStack b) {
            // Two nulls count as the same; a single null does not.
            if (a == null || b == null) return a == b;
            return ItemStack.matches(a, b);
        }
    };

    /**
     * read requires an array, so a bare object or string throws and falls back to the default,
     * unlike the string lists.
     */
    public static final PropType<List<ItemStack>> ITEM_LIST = new PropType<>(EditorKind.ITEM_LIST) {
        @Override
        public JsonElement write(List<ItemStack> value, JsonCtx ctx) {
            JsonArray array = new JsonArray();
            value.forEach(stack -> array.add(ItemJson.write(stack, ctx)));
            return array;
        }
        @Override
        public List<ItemStack> read(JsonElement json, JsonCtx ctx) {
            List<ItemStack> list = new ArrayList<>();
            json.getAsJsonArray().forEach(e -> {
                ItemStack stack = ItemJson.read(e, ctx);
                // Empty stacks are dropped on read, so a written list that held one reads back
                // shorter.
                if (!stack.isEmpty()) list.add(stack);
            });
            return list;
        }
        @Override
        public List<ItemStack> copy(List<ItemStack> value) {
            // Deep copy: each stack is copied, not just the list.
            List<ItemStack> list = new ArrayList<>(value.size());
            value.forEach(stack -> list.add(stack.copy()));
            return list;
        }
        @Override
        public boolean same(@Nullable List<ItemStack> a, @Nullable List<ItemStack> b) {
            if (a == null || b == null) return a == b;
            if (a.size() != b.size()) return false;
            // Compares pairwise in order, so the same stacks in another order do not count as the
            // same.
            for (int i = 0; i < a.size(); i++)
                if (!ItemStack.matches(a.get(i), b.get(i))) return false;
            return true;
        }
    };

    /**
     * Icon round-trips through its own toJson and fromJson with the context, and copy keeps the
     * field from sharing the Icon.EMPTY default.
     */
    public static final PropType<Icon> ICON = new PropType<>(EditorKind.ICON) {
        @Override
        public JsonElement write(Icon value, JsonCtx ctx) {
            return value.toJson(ctx);
        }
        @Override
        public Icon read(JsonElement json, JsonCtx ctx) {
            return Icon.fromJson(json, ctx);
        }
        @Override
        public Icon copy(Icon value) {
            return value.copy();
        }
    };
}
