/*
 * Stand-in for the loaders' start-up. boot() loads the mods of the loader named by the system
 * property standin.loader ("fabric", the default, or "neoforge"): for Fabric it runs the
 * fabric.mod.json entry points here, for NeoForge FMLLoader builds the @Mod classes. Either way
 * the loader's events are hooked into the game's own hooks (MinecraftServer.LISTENERS and the
 * client's listeners), so the game fires them.
 */
package net.fabricmc.loader.impl;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.google.gson.JsonObject;
import com.mojang.brigadier.CommandDispatcher;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.LevelRenderState;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.PlayerChatMessage;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.FMLLoader;

public final class StandInLoader {
    private static boolean booted;

    private StandInLoader() {}

    /** Loads the mods once per JVM; call it after the game's registries exist, before the server starts. */
    public static synchronized void boot() {
        if (booted) return;
        booted = true;
        if (ModMetadata.loader().equals("neoforge")) FMLLoader.load();
        else bootFabric();
    }

    private static Object instantiate(String className) {
        try {
            // Only a public no-arg constructor is used; Fabric Loader's default adapter also takes
            // Class::member references.
            return Class.forName(className, true, ClassLoader.getSystemClassLoader()).getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot build entry point " + className, e);
        }
    }

    private static void bootFabric() {
        List<JsonObject> mods = ModMetadata.fabricMods();
        // Fabric API's module ids, which Fabric Loader lists as mods, are not added, so
        // isModLoaded gives false for them.
        Set<String> ids = new LinkedHashSet<>(List.of("minecraft", "java", "fabricloader", "fabric-api"));
        mods.forEach(m -> ids.add(m.get("id").getAsString()));
        FabricLoader.start(ids);
        hookFabricEvents();
        for (JsonObject mod : mods) {
            for (String cls : ModMetadata.entrypoints(mod, "main")) ((ModInitializer) instantiate(cls)).onInitialize();
        }
        for (JsonObject mod : mods) {
            for (String cls : ModMetadata.entrypoints(mod, "client")) ((ClientModInitializer) instantiate(cls)).onInitializeClient();
        }
    }

    private static void hookFabricEvents() {
        MinecraftServer.LISTENERS.add(new MinecraftServer.Listener() {
            @Override
            public void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext context) {
                // Always INTEGRATED; Fabric API passes DEDICATED on a dedicated server.
                CommandRegistrationCallback.EVENT.listeners().forEach(l -> l.register(dispatcher, context, Commands.CommandSelection.INTEGRATED));
            }

            @Override
            public void starting(MinecraftServer server) {
                ServerLifecycleEvents.SERVER_STARTING.listeners().forEach(l -> l.onServerStarting(server));
            }

            @Override
            public void stopped(MinecraftServer server) {
                ServerLifecycleEvents.SERVER_STOPPED.listeners().forEach(l -> l.onServerStopped(server));
            }

            @Override
            public void tickEnd(MinecraftServer server) {
                ServerTickEvents.END_SERVER_TICK.listeners().forEach(l -> l.onEndTick(server));
            }

            @Override
            public void playerJoin(ServerPlayer player) {
                ServerPlayConnectionEvents.JOIN.listeners().forEach(l ->
                        l.onPlayReady(player.connection, p -> ServerPlayNetworking.send(player, p), player.connection.getServer()));
            }

            @Override
            public void playerLeave(ServerPlayer player) {
                ServerPlayConnectionEvents.DISCONNECT.listeners().forEach(l -> l.onPlayDisconnect(player.connection, player.connection.getServer()));
            }

            @Override
            public boolean allowChat(ServerPlayer player, String message) {
                // An unsigned message is rebuilt from the text, so unlike Fabric API the callbacks
                // never see a signature.
                PlayerChatMessage chat = PlayerChatMessage.unsigned(player.getUUID(), message);
                ChatType.Bound params = new ChatType.Bound(player.getDisplayName());
                for (var l : ServerMessageEvents.ALLOW_CHAT_MESSAGE.listeners()) {
                    if (!l.allowChatMessage(chat, player, params)) return false;
                }
                return true;
            }
        });
        Minecraft mc = Minecraft.getInstance();
        mc.addTickListener(() -> ClientTickEvents.END_CLIENT_TICK.listeners().forEach(l -> l.onEndTick(mc)));
        mc.addDisconnectListener(() -> ClientPlayConnectionEvents.DISCONNECT.listeners().forEach(l -> l.onPlayDisconnect(mc.getConnection(), mc)));
        mc.addLevelRenderListener((SubmitNodeCollector collector, LevelRenderState state) -> {
            LevelRenderEvents.LevelRenderContext context = new LevelRenderEvents.LevelRenderContext() {
                public SubmitNodeCollector submitNodeCollector() { return collector; }
                public LevelRenderState levelState() { return state; }
            };
            LevelRenderEvents.COLLECT_SUBMITS.listeners().forEach(l -> l.collectSubmits(context));
        });
        // The after id is ignored: every element draws in registration order in one layer, unlike
        // Fabric API, which places each after the element it names.
        mc.gui.hud.addLayer((graphics, delta) -> HudElementRegistry.entries().forEach(e -> e.element().render(graphics, delta)));
    }
}
