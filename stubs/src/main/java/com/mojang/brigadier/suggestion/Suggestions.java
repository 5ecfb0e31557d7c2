/* Stand-in for brigadier (written from the mod's callers): a sorted list of completions over one range. */
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.context.StringRange;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

public record Suggestions(StringRange getRange, List<Suggestion> getList) {
    private static final Suggestions EMPTY = new Suggestions(StringRange.at(0), List.of());

    public boolean isEmpty() { return getList.isEmpty(); }

    public static CompletableFuture<Suggestions> empty() { return CompletableFuture.completedFuture(EMPTY); }

    public static Suggestions merge(String command, Collection<Suggestions> input) {
        if (input.isEmpty()) return EMPTY;
        if (input.size() == 1) return input.iterator().next();
        Set<Suggestion> texts = new LinkedHashSet<>();
        for (Suggestions suggestions : input) texts.addAll(suggestions.getList());
        return create(command, texts);
    }

    public static Suggestions create(String command, Collection<Suggestion> suggestions) {
        if (suggestions.isEmpty()) return EMPTY;
        int start = Integer.MAX_VALUE, end = Integer.MIN_VALUE;
        for (Suggestion s : suggestions) {
            start = Math.min(s.getRange().getStart(), start);
            end = Math.max(s.getRange().getEnd(), end);
        }
        StringRange range = StringRange.between(start, end);
        Set<Suggestion> texts = new LinkedHashSet<>();
        for (Suggestion s : suggestions) texts.add(s.expand(command, range));
        List<Suggestion> sorted = new ArrayList<>(texts);
        // Brigadier sorts the combined completions with a case-insensitive text comparison, but
        // this stub sorts them by Suggestion's natural order.
        sorted.sort(null);
        return new Suggestions(range, List.copyOf(sorted));
    }
}
