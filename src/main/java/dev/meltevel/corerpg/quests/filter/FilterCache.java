/*
 * Memoizes compiled filters by their exact expression text, parsing each one once with
 * FilterParser. A parse failure is logged once and cached as Filters.NONE, so the bad expression
 * matches nothing until the cache is cleared. The map is concurrent, and
 * FilterTypes.registerCustom clears it.
 */
package dev.meltevel.corerpg.quests.filter;

import dev.meltevel.corerpg.quests.CoreQuests;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Parses filter expressions and keeps the result.
 *
 * <p>Every distinct expression is parsed once and the resulting
 * {@link ItemFilter} is reused on later lookups.
 */
public final class FilterCache {

    private static final Map<String, ItemFilter> CACHE = new ConcurrentHashMap<>();
    private static final int MAX = 4096;

    private FilterCache() {
    }

    /**
     * Compiles an expression. An expression that fails to parse degrades to
     * {@link Filters#NONE} and logs a warning.
     */
    public static ItemFilter get(String expression) {
        ItemFilter cached = CACHE.get(expression);
        if (cached != null) return cached;

        ItemFilter filter;
        try {
            filter = FilterParser.parse(expression);
        } catch (FilterException e) {
            CoreQuests.LOG.warn("Invalid item filter '{}': {}", expression, e.getMessage());
            filter = Filters.NONE;
        }
        // The map is not trimmed entry by entry: once it holds more than 4096 entries it is
        // emptied completely, and later lookups parse again.
        if (CACHE.size() > MAX) CACHE.clear();
        CACHE.put(expression, filter);
        return filter;
    }

    /** Drops every compiled filter. */
    public static void clear() {
        CACHE.clear();
    }
}
