/*
 * Wires the shared mod code into Fabric. onInitialize first runs CoreQuests.init with a
 * RegistryHelper that registers each object immediately, then adds the creative tab that lists
 * those objects, registers every payload type, and finally forwards server lifecycle, tick,
 * connection, command and chat events to CommonEvents. Serverbound packets reach their handlers on
 * the server thread. Clientbound types are only declared here, and their receivers are set up by
 * the client entrypoint.
 */
package dev.meltevel.corerpg.quests.fabric;

import dev.meltevel.corerpg.quests.CoreQuests;
import dev.meltevel.corerpg.quests.network.Packets;
import dev.meltevel.corerpg.quests.registry.ModRegistry;
import dev.meltevel.corerpg.quests.registry.RegistryHelper;
import dev.meltevel.corerpg.quests.server.CommonEvents;

import java.util.function.Supplier;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.creativetab.v1.FabricCreativeModeTab;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Fabric common entrypoint.
 * <p>
 * Items, blocks, menus and creative tabs are put into their registries right here at mod init;
 * the events are forwarded to the shared {@link dev.meltevel.corerpg.quests.server.CommonEvents}.
 */
public final class CoreQuestsFabric implements ModInitializer {

    @Override
    public void onInitialize() {
        // Must run before the creative tab below, because the tab's icon and item list refer to
        // objects this call registers.
        CoreQuests.init(new RegistryHelper() {
            @Override
            public <R, T extends R> Supplier<T> register(Registry<R> registry, String name, Supplier<T> factory) {
                // Fabric registers at mod-init time, so hand back the registered object directly.
                T value = Registry.register(registry, CoreQuests.id(name), factory.get());
                // factory.get() has already run once, so every call to the returned supplier
                // yields the same registered instance instead of building a new one.
                return () -> value;
            }
        });

        // Creative tab — registered directly, once its items exist.
        Registry.register(
                BuiltInRegistries.CREATIVE_MODE_TAB,
                ModRegistry.tabId(),
                FabricCreativeModeTab.builder()
                        .title(ModRegistry.tabTitle())
                        .icon(ModRegistry::tabIcon)
                        .displayItems((parameters, output) ->
                                ModRegistry.forEachTabItem(output::accept))
                        .build());

        registerPackets();

        // Lifecycle / gameplay hooks, forwarded to the shared logic.
        ServerLifecycleEvents.SERVER_STARTING.register(CommonEvents::serverStarting);
        // The stopped server passed to the callback is ignored, because CommonEvents.serverStopped
        // takes no argument.
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> CommonEvents.serverStopped());
        ServerTickEvents.END_SERVER_TICK.register(CommonEvents::serverTickEnd);
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
                CommonEvents.playerJoin(handler.getPlayer()));
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
                CommonEvents.playerLeave(handler.getPlayer()));

        // The third argument, the command selection, is not passed on, so the same commands are
        // registered whatever the environment.
        CommandRegistrationCallback.EVENT.register((dispatcher, context, selection) ->
                CommonEvents.registerCommands(dispatcher, context));

        // A redirected message must not also go out as a vanilla broadcast: returning false cancels it.
        ServerMessageEvents.ALLOW_CHAT_MESSAGE.register((message, sender, params) ->
                !CommonEvents.redirectChat(sender, message.signedContent()));
    }

    /** Registers the clientbound payload types and the serverbound types with their receivers. */
    private static void registerPackets() {
        // Each loop element has a wildcard type. Passing it to a generic helper captures T, so the
        // type, codec and handler are checked against one payload type.
        for (Packets.ToClient<?> packet : Packets.toClient()) registerToClient(packet);
        for (Packets.ToServer<?> packet : Packets.toServer()) registerToServer(packet);
    }

    private static <T extends CustomPacketPayload> void registerToClient(Packets.ToClient<T> packet) {
        // Clientbound types are registered here in the common entrypoint so the server can encode
        // them; the client entrypoint only adds the receivers.
        PayloadTypeRegistry.clientboundPlay().register(packet.type(), packet.codec());
    }

    private static <T extends CustomPacketPayload> void registerToServer(Packets.ToServer<T> packet) {
        PayloadTypeRegistry.serverboundPlay().register(packet.type(), packet.codec());
        // Network receivers run on the netty thread: defer onto the server thread so handlers
        // can touch game state freely.
        ServerPlayNetworking.registerGlobalReceiver(packet.type(), (payload, context) ->
                context.server().execute(() -> packet.handler().accept(payload, context.player())));
    }
}
