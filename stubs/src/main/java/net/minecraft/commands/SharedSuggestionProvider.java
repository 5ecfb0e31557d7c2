/* Stand-in for Minecraft (written from the mod's callers): completion helpers shared by command sources. */
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.Collection;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

public interface SharedSuggestionProvider {
    Collection<String> getOnlinePlayerNames();

    /** Suggests each candidate that starts with the typed text, or has a word after '_', ':', '/' or '.' that does. */
    static CompletableFuture<Suggestions> suggest(Iterable<String> candidates, SuggestionsBuilder builder) {
        String typed = builder.getRemainingLowerCase();
        for (String candidate : candidates) {
            if (matchesSubStr(typed, candidate.toLowerCase(Locale.ROOT))) builder.suggest(candidate);
        }
        return builder.buildFuture();
    }

    static boolean matchesSubStr(String typed, String candidate) {
        for (int i = 0; i < candidate.length(); i++) {
            if ((i == 0 || "_:/.".indexOf(candidate.charAt(i - 1)) >= 0) && candidate.startsWith(typed, i)) return true;
        }
        return typed.isEmpty();
    }
}
