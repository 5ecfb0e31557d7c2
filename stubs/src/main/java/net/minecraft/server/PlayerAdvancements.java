/* Stand-in for Minecraft (written from the mod's callers): one player's progress on every advancement. */
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.server.level.ServerPlayer;

public class PlayerAdvancements {
    private final ServerAdvancementManager manager;
    private final Map<AdvancementHolder, AdvancementProgress> progress = new LinkedHashMap<>();
    private ServerPlayer player;

    public PlayerAdvancements(ServerAdvancementManager manager) { this.manager = manager; }

    /** The player these advancements belong to now (a respawned player takes them over). */
    public void setPlayer(ServerPlayer player) { this.player = player; }
    public ServerPlayer getPlayer() { return player; }
    public ServerAdvancementManager getManager() { return manager; }

    /** The player's progress on the advancement; an empty one is started the first time. */
    public AdvancementProgress getOrStartProgress(AdvancementHolder holder) {
        return progress.computeIfAbsent(holder, h -> new AdvancementProgress(h.value().criteria().keySet()));
    }

    /** Grants one criterion; returns false when it was unknown or already granted. */
    public boolean award(AdvancementHolder holder, String criterion) {
        return getOrStartProgress(holder).grantProgress(criterion);
    }

    /** Takes one criterion back; returns false when it was not granted. */
    public boolean revoke(AdvancementHolder holder, String criterion) {
        return getOrStartProgress(holder).revokeProgress(criterion);
    }
}
