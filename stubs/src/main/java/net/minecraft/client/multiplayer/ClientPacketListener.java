/* Stand-in for the host's (Minecraft) ClientPacketListener, written from the mod's callers: the client's link to the
 * integrated server, for the one server player the client plays. */
package net.minecraft.client.multiplayer;

import net.minecraft.core.RegistryAccess;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ClientPacketListener {
    private final MinecraftServer server;
    private final ServerPlayer player;

    public ClientPacketListener(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    public RegistryAccess registryAccess() { return server.registryAccess(); }

    /** The server player this client plays (client-to-server payloads arrive as from this player). */
    public ServerPlayer serverPlayer() { return player; }

    /** Runs a command (without the slash) on the server as the player, on the server's next task run. */
    public void sendCommand(String command) {
        server.execute(() -> server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), command));
    }
}
