/* Stand-in for brigadier (written from the mod's callers): one completion replacing a span of the input. */
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.Message;
import com.mojang.brigadier.context.StringRange;

public record Suggestion(StringRange getRange, String getText, Message getTooltip) implements Comparable<Suggestion> {
    public Suggestion(StringRange range, String text) { this(range, text, null); }

    /** The same suggestion stretched over a wider range of the command. */
    public Suggestion expand(String command, StringRange range) {
        if (range.equals(getRange)) return this;
        String text = command.substring(range.getStart(), getRange.getStart()) + getText + command.substring(getRange.getEnd(), range.getEnd());
        return new Suggestion(range, text, getTooltip);
    }

    @Override
    public int compareTo(Suggestion o) { return getText.compareToIgnoreCase(o.getText); }
}
