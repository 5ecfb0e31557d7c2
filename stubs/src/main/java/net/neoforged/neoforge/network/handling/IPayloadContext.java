/* Stand-in for NeoForge's IPayloadContext: the receiving side's player and main-thread queue. */
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The sending server player on the server, the local player on the client. */
    Player player();

    /** Runs the task later on the receiving side's main thread (its task queue). */
    CompletableFuture<Void> enqueueWork(Runnable task);

    static IPayloadContext server(ServerPlayer player) {
        return of(player, player.level().getServer()::execute);
    }

    static IPayloadContext client() {
        Minecraft mc = Minecraft.getInstance();
        return of(mc.player, mc::execute);
    }

    private static IPayloadContext of(Player player, Executor executor) {
        return new IPayloadContext() {
            public Player player() { return player; }
            public CompletableFuture<Void> enqueueWork(Runnable task) { return CompletableFuture.runAsync(task, executor); }
        };
    }
}
