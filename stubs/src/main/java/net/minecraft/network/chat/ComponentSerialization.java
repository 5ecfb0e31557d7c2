/* Stand-in for the host (Minecraft): the JSON form of chat components, and its network form (that JSON as a string). */
package net.minecraft.network.chat;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * Converts components to and from JSON-like data: a literal with no style or siblings becomes a
 * bare string, and anything else becomes a map. Decode also accepts a list and makes each later
 * entry a sibling of the first. Decoding errors travel as IllegalArgumentException and come back
 * from parse as a DataResult error. Only text and translate contents, colour, the five flags,
 * run_command clicks, show_text hovers, resource fonts and extra are handled; the game's format
 * also has keybind, score, selector and nbt contents and insertion, which this stub neither writes
 * nor reads.
 */
public final class ComponentSerialization {
    /** A plain literal is a string; otherwise {"text"|"translate","with", style keys, "extra"}. */
    public static final Codec<Component> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Component input) {
            return DataResult.success(encode(ops, input));
        }

        @Override
        public <T> DataResult<Component> parse(DynamicOps<T> ops, T input) {
            try {
                return DataResult.success(decode(ops, input));
            } catch (IllegalArgumentException e) {
                return DataResult.error(e::getMessage);
            }
        }
    };
    public static final StreamCodec<RegistryFriendlyByteBuf, Component> TRUSTED_STREAM_CODEC = ByteBufCodecs.fromCodec(CODEC).cast();

    private ComponentSerialization() {
    }

    private static <T> T encode(DynamicOps<T> ops, Component c) {
        // A Component that is not a MutableComponent is written as literal text of its getString,
        // losing its style and siblings.
        MutableComponent m = c instanceof MutableComponent mc ? mc : Component.literal(c.getString());
        Style s = m.getStyle();
        if (m.text != null && s.isEmpty() && m.getSiblings().isEmpty()) return ops.createString(m.text);
        Map<String, T> out = new LinkedHashMap<>();
        if (m.text != null) out.put("text", ops.createString(m.text));
        else {
            out.put("translate", ops.createString(m.key));
            if (m.args.length > 0) {
                List<T> with = new ArrayList<>();
                for (Object a : m.args) {
                    with.add(a instanceof Component ac ? encode(ops, ac) : a instanceof Number n ? ops.createNumeric(n)
                            : a instanceof Boolean b ? ops.createBoolean(b) : ops.createString(String.valueOf(a)));
                }
                out.put("with", ops.createList(with.stream()));
            }
        }
        if (s.color() != null) out.put("color", ops.createString(s.color().serialize()));
        flag(ops, out, "bold", s.bold());
        flag(ops, out, "italic", s.italic());
        flag(ops, out, "underlined", s.underlined());
        flag(ops, out, "strikethrough", s.strikethrough());
        flag(ops, out, "obfuscated", s.obfuscated());
        if (s.clickEvent() instanceof ClickEvent.RunCommand rc)
            out.put("click_event", ops.createMap(Map.of("action", ops.createString("run_command"), "command", ops.createString(rc.command()))));
        if (s.hoverEvent() instanceof HoverEvent.ShowText st)
            out.put("hover_event", ops.createMap(Map.of("action", ops.createString("show_text"), "value", encode(ops, st.value()))));
        if (s.font() instanceof FontDescription.Resource f) out.put("font", ops.createString(f.id().toString()));
        if (!m.getSiblings().isEmpty())
            out.put("extra", ops.createList(m.getSiblings().stream().map(x -> encode(ops, x))));
        return ops.createMap(out);
    }

    private static <T> void flag(DynamicOps<T> ops, Map<String, T> out, String name, Boolean value) {
        if (value != null) out.put(name, ops.createBoolean(value));
    }

    private static <T> Component decode(DynamicOps<T> ops, T in) {
        Optional<String> plain = ops.getStringValue(in).result();
        if (plain.isPresent()) return Component.literal(plain.get());
        Optional<List<T>> list = ops.getStream(in).result().map(st -> st.toList());
        if (list.isPresent()) {
            if (list.get().isEmpty()) return Component.empty();
            MutableComponent first = decode(ops, list.get().get(0)).copy();
            for (T t : list.get().subList(1, list.get().size())) first.append(decode(ops, t));
            return first;
        }
        Map<String, T> m = ops.getMap(in).getOrThrow(IllegalArgumentException::new);
        MutableComponent c;
        if (m.containsKey("translate")) {
            List<Object> args = new ArrayList<>();
            if (m.containsKey("with")) {
                for (T a : ops.getStream(m.get("with")).getOrThrow(IllegalArgumentException::new).toList()) {
                    Optional<Object> prim = ops.getStringValue(a).<Object>map(x -> x).result()
                            .or(() -> ops.getNumberValue(a).<Object>map(ComponentSerialization::number).result())
                            .or(() -> ops.getBooleanValue(a).<Object>map(x -> x).result());
                    args.add(prim.isPresent() ? prim.get() : decode(ops, a));
                }
            }
            c = Component.translatable(string(ops, m, "translate"), args.toArray());
        } else {
            c = Component.literal(m.containsKey("text") ? string(ops, m, "text") : "");
        }
        Style s = Style.EMPTY;
        if (m.containsKey("color")) s = s.withColor(TextColor.parseColor(string(ops, m, "color")).getOrThrow(IllegalArgumentException::new));
        s = s.withBold(bool(ops, m, "bold")).withItalic(bool(ops, m, "italic")).withUnderlined(bool(ops, m, "underlined"))
                .withStrikethrough(bool(ops, m, "strikethrough")).withObfuscated(bool(ops, m, "obfuscated"));
        if (m.containsKey("click_event")) {
            Map<String, T> e = ops.getMap(m.get("click_event")).getOrThrow(IllegalArgumentException::new);
            if ("run_command".equals(string(ops, e, "action"))) s = s.withClickEvent(new ClickEvent.RunCommand(string(ops, e, "command")));
        }
        if (m.containsKey("hover_event")) {
            Map<String, T> e = ops.getMap(m.get("hover_event")).getOrThrow(IllegalArgumentException::new);
            if ("show_text".equals(string(ops, e, "action"))) s = s.withHoverEvent(new HoverEvent.ShowText(decode(ops, e.get("value"))));
        }
        if (m.containsKey("font")) s = s.withFont(new FontDescription.Resource(net.minecraft.resources.Identifier.parse(string(ops, m, "font"))));
        c.setStyle(s);
        if (m.containsKey("extra")) {
            for (T t : ops.getStream(m.get("extra")).getOrThrow(IllegalArgumentException::new).toList()) c.append(decode(ops, t));
        }
        return c;
    }

    /** Whole numbers come back as Integer/Long, others as Double. */
    private static Object number(Number n) {
        double d = n.doubleValue();
        // For example, 3.0 becomes Integer 3, 5000000000 becomes a Long, and 2.5 stays a Double.
        if (d != Math.rint(d)) return d;
        long l = n.longValue();
        return l == (int) l ? (Object) (int) l : (Object) l;
    }

    private static <T> String string(DynamicOps<T> ops, Map<String, T> m, String key) {
        T v = m.get(key);
        if (v == null) throw new IllegalArgumentException("Missing " + key);
        return ops.getStringValue(v).getOrThrow(IllegalArgumentException::new);
    }

    private static <T> Boolean bool(DynamicOps<T> ops, Map<String, T> m, String key) {
        return m.containsKey(key) ? ops.getBooleanValue(m.get(key)).getOrThrow(IllegalArgumentException::new) : null;
    }
}
