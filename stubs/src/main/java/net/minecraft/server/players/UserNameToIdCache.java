/* Stand-in for Minecraft (written from the mod's callers): remembers the names of players who have joined. */
package net.minecraft.server.players;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

public class UserNameToIdCache {
    private final Map<String, NameAndId> byName = new LinkedHashMap<>();

    public void add(NameAndId entry) { byName.put(entry.name().toLowerCase(Locale.ROOT), entry); }

    /** Looks a name up ignoring case. */
    public Optional<NameAndId> get(String name) { return Optional.ofNullable(byName.get(name.toLowerCase(Locale.ROOT))); }
}
