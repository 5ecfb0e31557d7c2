/*
 * Sets up the mod's common side under NeoForge. It gives CoreQuests a RegistryHelper that creates
 * one DeferredRegister per vanilla registry when that registry is first used, registers the
 * creative tab, and declares every packet type on the mod bus. It also forwards server lifecycle,
 * tick, login/logout, command and chat events from the game bus to CommonEvents. All registration
 * happens in the constructor, so each DeferredRegister is attached to the mod bus before the
 * registry events fire. Inbound server packets are handed to the main thread before their handlers
 * run.
 */
package dev.meltevel.corerpg.quests.neoforge;

import dev.meltevel.corerpg.quests.CoreQuests;
import dev.meltevel.corerpg.quests.network.Packets;
import dev.meltevel.corerpg.quests.registry.ModRegistry;
import dev.meltevel.corerpg.quests.registry.RegistryHelper;
import dev.meltevel.corerpg.quests.server.CommonEvents;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.CreativeModeTab;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * NeoForge server/common entry point: bootstraps shared registries + tab, registers all payloads,
 * and wires the server-relevant game events to {@link CommonEvents}.
 */
@Mod("corerpg_quests")
public final class CoreQuestsNeoForge {
    /**
     * Keyed by registry instance, so repeated register calls for the same registry share one
     * DeferredRegister instead of creating competing ones.
     */
    private final Map<Registry<?>, DeferredRegister<?>> registers = new HashMap<>();

    public CoreQuestsNeoForge(IEventBus modBus) {
        CoreQuests.init(new RegistryHelper() {
            @Override
            public <R, T extends R> Supplier<T> register(Registry<R> registry, String name, Supplier<T> supplier) {
                // One DeferredRegister per registry, created and attached to the mod bus on first use.
                DeferredRegister<R> dr = (DeferredRegister<R>) registers.computeIfAbsent(registry,
                        reg -> {
                            // The unchecked cast above holds because each map entry is built from
                            // the same registry used as its key.
                            DeferredRegister<R> created = DeferredRegister.create(registry.key(), "corerpg_quests");
                            // Attaching at creation means every entry added later through this
                            // register is still picked up when the mod bus fires registration.
                            created.register(modBus);
                            return created;
                        });
                // The returned holder resolves only after the registry event has run, so callers
                // must not call get() during construction.
                return dr.register(name, supplier);
            }
        });

        // Shared creative tab
        DeferredRegister<CreativeModeTab> tabs =
                DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "corerpg_quests");
        // Only the path of ModRegistry.tabId() is used, and the namespace is fixed to
        // "corerpg_quests" here. The builder supplier runs at registration time, and the
        // displayItems callback runs each time the tab's contents are built.
        tabs.register(ModRegistry.tabId().getPath(), () -> CreativeModeTab.builder()
                .title(ModRegistry.tabTitle())
                .icon(ModRegistry::tabIcon)
                .displayItems((params, output) -> ModRegistry.forEachTabItem(output::accept))
                .build());
        // This register is kept outside the registers map, so it has to be attached to the mod bus
        // here or the tab is never added.
        tabs.register(modBus);

        // === Network ===
        modBus.addListener(this::registerPayloads);

        // === Server game events ===
        IEventBus bus = NeoForge.EVENT_BUS;
        bus.addListener((ServerStartingEvent e) -> CommonEvents.serverStarting(e.getServer()));
        bus.addListener((ServerStoppedEvent e) -> CommonEvents.serverStopped());
        // Post fires after the server has finished its tick.
        bus.addListener((ServerTickEvent.Post e) -> CommonEvents.serverTickEnd(e.getServer()));
        bus.addListener((PlayerEvent.PlayerLoggedInEvent e) -> {
            // Only ServerPlayer instances are passed on; any other player type is ignored.
            if (e.getEntity() instanceof ServerPlayer player) CommonEvents.playerJoin(player);
        });
        bus.addListener((PlayerEvent.PlayerLoggedOutEvent e) -> {
            if (e.getEntity() instanceof ServerPlayer player) CommonEvents.playerLeave(player);
        });
        // Commands are registered on every side, including the physical server.
        bus.addListener((RegisterCommandsEvent e) -> CommonEvents.registerCommands(e.getDispatcher(), e.getBuildContext()));
        // LOW priority lets listeners at higher priorities see the message first. A true result
        // from redirectChat cancels the event, so the message is not sent as normal chat.
        bus.addListener(EventPriority.LOW, (ServerChatEvent e) -> {
            if (CommonEvents.redirectChat(e.getPlayer(), e.getRawText())) e.setCanceled(true);
        });
    }

    private void registerPayloads(RegisterPayloadHandlersEvent event) {
        // The payload version is "1". optional() lets a connection proceed even when the other
        // side has not registered these payloads.
        PayloadRegistrar registrar = event.registrar("1").optional();
        for (Packets.ToClient<?> p : Packets.toClient()) toClient(registrar, p);
        for (Packets.ToServer<?> p : Packets.toServer()) toServer(registrar, p);
    }

    /**
     * The generic helper binds the wildcard from Packets.ToClient, so type and codec are checked
     * against the same payload class.
     */
    private static <T extends CustomPacketPayload> void toClient(PayloadRegistrar registrar, Packets.ToClient<T> packet) {
        registrar.playToClient(packet.type(), packet.codec());
    }

    private static <T extends CustomPacketPayload> void toServer(PayloadRegistrar registrar, Packets.ToServer<T> packet) {
        registrar.playToServer(packet.type(), packet.codec(), (payload, context) -> {
            // The handler is deferred to the main server thread. If the sender is not a
            // ServerPlayer, the packet is dropped.
            context.enqueueWork(() -> {
                if (context.player() instanceof ServerPlayer sp) packet.handler().accept(payload, sp);
            });
        });
    }
}
