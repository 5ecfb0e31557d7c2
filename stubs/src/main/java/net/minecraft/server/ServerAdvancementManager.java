/* Stand-in for Minecraft (written from the mod's callers): the advancements loaded on the server. */
package net.minecraft.server;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.VanillaAdvancements;
import net.minecraft.resources.Identifier;

public class ServerAdvancementManager {
    private final Map<Identifier, AdvancementHolder> advancements = new LinkedHashMap<>();

    /** Starts with the vanilla advancements. */
    public ServerAdvancementManager() {
        for (AdvancementHolder holder : VanillaAdvancements.create()) add(holder);
    }

    /** Loads one more advancement (a data-pack one, e.g.). */
    public void add(AdvancementHolder holder) { advancements.put(holder.id(), holder); }

    public AdvancementHolder get(Identifier id) { return advancements.get(id); }
    public Collection<AdvancementHolder> getAllAdvancements() { return Collections.unmodifiableCollection(advancements.values()); }
}
