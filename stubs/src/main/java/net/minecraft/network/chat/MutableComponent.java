/* Stand-in for the host (Minecraft): the one Component implementation; translations resolve through Language when read. */
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;
import org.jetbrains.annotations.Nullable;

/**
 * Holds literal text or a translation key with args, plus a style and siblings. visit lays this
 * style over the parent's, emits its own content, then visits the siblings under that combined
 * style, stopping at any non-empty result. Translations are looked up in Language on every visit,
 * and copy shares the sibling objects.
 */
public class MutableComponent implements Component {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%])");
    @Nullable final String text;
    @Nullable final String key;
    final Object[] args;
    private Style style = Style.EMPTY;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(@Nullable String text, @Nullable String key, @Nullable Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args == null ? new Object[0] : args;
    }

    /** The translation key, or null for literal text. */
    @Nullable
    public String getKey() {
        return key;
    }

    public Object[] getArgs() {
        return args;
    }

    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public List<Component> getSiblings() {
        return siblings;
    }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String literal) {
        return append(Component.literal(literal));
    }

    public MutableComponent withStyle(UnaryOperator<Style> op) {
        return setStyle(op.apply(style));
    }

    public MutableComponent withStyle(Style s) {
        return setStyle(s.applyTo(style));
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        return setStyle(style.applyFormats(formats));
    }

    public MutableComponent withStyle(ChatFormatting format) {
        return setStyle(style.applyFormat(format));
    }

    public MutableComponent withColor(int rgb) {
        return setStyle(style.withColor(rgb));
    }

    @Override
    public MutableComponent plainCopy() {
        return new MutableComponent(text, key, args);
    }

    @Override
    public MutableComponent copy() {
        MutableComponent c = plainCopy().setStyle(style);
        c.siblings.addAll(siblings);
        return c;
    }

    @Override
    public <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style parent) {
        Style own = style.applyTo(parent);
        Optional<T> r = text != null ? consumer.accept(own, text) : visitTranslation(consumer, own);
        if (r.isPresent()) return r;
        for (Component s : siblings) {
            r = s.visit(consumer, own);
            if (r.isPresent()) return r;
        }
        return Optional.empty();
    }

    /** Supports %s, %d and %n$s; other or out-of-range specifiers are shown as is. */
    private <T> Optional<T> visitTranslation(StyledContentConsumer<T> consumer, Style own) {
        String format = Language.getInstance().getOrDefault(key);
        Matcher m = FORMAT.matcher(format);
        int last = 0;
        int next = 0;
        while (m.find()) {
            Optional<T> r = piece(consumer, own, format.substring(last, m.start()));
            if (r.isPresent()) return r;
            last = m.end();
            String type = m.group(2);
            if (type.equals("%")) {
                r = piece(consumer, own, "%");
            } else {
                // An explicit %2$s picks args[1] and leaves the counter alone, while each plain %s
                // or %d takes the next arg, so "%s and %s" uses args[0] then args[1]; %x, or %3$s
                // with two args, prints as written.
                int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                if ((type.equals("s") || type.equals("d")) && index >= 0 && index < args.length) {
                    Object arg = args[index];
                    r = arg instanceof Component c ? c.visit(consumer, own) : piece(consumer, own, String.valueOf(arg));
                } else {
                    r = piece(consumer, own, m.group());
                }
            }
            if (r.isPresent()) return r;
        }
        return piece(consumer, own, format.substring(last));
    }

    private static <T> Optional<T> piece(StyledContentConsumer<T> consumer, Style style, String s) {
        return s.isEmpty() ? Optional.empty() : consumer.accept(style, s);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MutableComponent c && Objects.equals(c.text, text) && Objects.equals(c.key, key)
                && Arrays.equals(c.args, args) && c.style.equals(style) && c.siblings.equals(siblings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(text, key, Arrays.hashCode(args), style, siblings);
    }

    @Override
    public String toString() {
        return (text != null ? "literal{" + text + "}" : "translation{key='" + key + "', args=" + Arrays.toString(args) + "}")
                + (style.isEmpty() ? "" : "[" + style + "]") + (siblings.isEmpty() ? "" : siblings.toString());
    }
}
