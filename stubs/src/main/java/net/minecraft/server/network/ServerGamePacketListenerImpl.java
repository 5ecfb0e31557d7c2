/* Stand-in for Minecraft (written from the mod's callers): a player's server-side connection (no real network). */
package net.minecraft.server.network;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    private final MinecraftServer server;
    public ServerPlayer player;

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    public ServerPlayer getPlayer() { return player; }
    public MinecraftServer getServer() { return server; }

    /** Leaves the game, as when the connection closes. */
    public void disconnect() { server.getPlayerList().remove(player); }
}
