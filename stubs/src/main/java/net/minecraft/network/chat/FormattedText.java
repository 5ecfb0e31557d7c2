/* Stand-in for the host (Minecraft): text made of styled pieces, written from the mod's callers. */
package net.minecraft.network.chat;

import java.util.List;
import java.util.Optional;

/**
 * visit stops at the first non-empty consumer result; getString collects all text by always
 * answering empty, and of lays its own style over the inherited one.
 */
public interface FormattedText {
    /** Feeds each piece with its resolved style; stops at the first non-empty result. */
    <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style style);

    default String getString() {
        StringBuilder sb = new StringBuilder();
        visit((style, text) -> {
            sb.append(text);
            return Optional.empty();
        }, Style.EMPTY);
        return sb.toString();
    }

    static FormattedText of(String text) {
        return of(text, Style.EMPTY);
    }

    static FormattedText of(String text, Style own) {
        return new FormattedText() {
            @Override
            public <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style style) {
                return consumer.accept(own.applyTo(style), text);
            }
        };
    }

    static FormattedText composite(List<? extends FormattedText> parts) {
        return new FormattedText() {
            @Override
            public <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style style) {
                for (FormattedText p : parts) {
                    Optional<T> r = p.visit(consumer, style);
                    if (r.isPresent()) return r;
                }
                return Optional.empty();
            }
        };
    }

    interface StyledContentConsumer<T> {
        Optional<T> accept(Style style, String text);
    }
}
