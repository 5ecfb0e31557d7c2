/* Stand-in for Fabric API's HudElementRegistry, written from the mod's callers; LoaderHooks draws the elements. */
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;

public final class HudElementRegistry {
    /** A mod element drawn right after the vanilla (or mod) element {@code after}. */
    public record Entry(Identifier after, Identifier id, HudElement element) {}

    private static final List<Entry> ENTRIES = new ArrayList<>();

    private HudElementRegistry() {}

    public static void attachElementAfter(Identifier after, Identifier id, HudElement element) {
        if (ENTRIES.stream().anyMatch(e -> e.id().equals(id))) throw new IllegalArgumentException("HUD element " + id + " already exists");
        ENTRIES.add(new Entry(after, id, element));
    }

    public static List<Entry> entries() {
        return List.copyOf(ENTRIES);
    }
}
