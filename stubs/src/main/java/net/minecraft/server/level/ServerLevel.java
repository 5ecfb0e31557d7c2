/* Stand-in for Minecraft (written from the mod's callers): a dimension of the server (the block map is Level's). */
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gamerules.GameRules;

public class ServerLevel extends Level {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, server.registryAccess(), false);
        this.server = server;
    }

    public MinecraftServer getServer() { return server; }

    /** The rules are the server's, the same in every dimension. */
    public GameRules getGameRules() { return server.getGameRules(); }

    /** One server tick of this level: its clock advances and its entities tick. */
    public void tick() {
        tickTime();
        for (net.minecraft.world.entity.Entity e : getAllEntities()) if (!e.isRemoved()) e.tick();
    }

    /** The online players in this level. */
    public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : server.getPlayerList().getPlayers()) if (p.level() == this) out.add(p);
        return out;
    }

    /** Where new players appear: on the flat ground at x = z = 0. */
    public BlockPos getSharedSpawnPos() { return new BlockPos(0, getFlatTop() + 1, 0); }
}
