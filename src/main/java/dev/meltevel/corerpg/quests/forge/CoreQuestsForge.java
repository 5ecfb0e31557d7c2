/*
 * Wires the mod into Forge. The constructor hands CoreQuests.init a RegistryHelper backed by one
 * DeferredRegister per registry, fills the packet lookup tables, subscribes server lifecycle,
 * tick, login, command and chat events to CommonEvents, and starts client setup only on a client
 * distribution. Every packet travels as one SimpleChannel message, Envelope, written as the
 * payload's type id followed by what Packets.write produces. On receipt the id picks a handler
 * from TO_SERVER or TO_CLIENT, and that handler runs through enqueueWork.
 */
package dev.meltevel.corerpg.quests.forge;

import dev.meltevel.corerpg.quests.CoreQuests;
import dev.meltevel.corerpg.quests.network.Packets;
import dev.meltevel.corerpg.quests.network.compat.CustomPacketPayload;
import dev.meltevel.corerpg.quests.registry.RegistryHelper;
import dev.meltevel.corerpg.quests.server.CommonEvents;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.DeferredRegister;

@Mod("corerpg_quests")
public final class CoreQuestsForge {
    /** The networking channel. */
    static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            CoreQuests.id("main"), () -> "1",
            NetworkRegistry.acceptMissingOr("1"), NetworkRegistry.acceptMissingOr("1"));

    /** A custom payload carried through the Forge channel. */
    record Envelope(CustomPacketPayload payload) {
    }

    /**
     * Keyed by registry, so each registry gets exactly one DeferredRegister, created on first use.
     */
    private final Map<Registry<?>, DeferredRegister<?>> registers = new HashMap<>();
    /**
     * handle looks payloads up here by type id; a payload with no entry is still marked handled
     * and otherwise ignored.
     */
    private static final Map<ResourceLocation, Packets.ToServer<?>> TO_SERVER = new HashMap<>();
    private static final Map<ResourceLocation, Packets.ToClient<?>> TO_CLIENT = new HashMap<>();

    public CoreQuestsForge() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        CoreQuests.init(new RegistryHelper() {
            @Override
            public <R, T extends R> Supplier<T> register(Registry<R> registry, String name, Supplier<T> factory) {
                // The unchecked cast holds because computeIfAbsent only ever stores, under a given
                // registry, a register created for that same registry.
                DeferredRegister<R> register = (DeferredRegister<R>) registers.computeIfAbsent(registry, r -> {
                    DeferredRegister<R> created = DeferredRegister.create(registry.m_123023_(), "corerpg_quests");
                    // Attached to the mod bus as soon as it is created, so entries added through
                    // it later are still registered.
                    created.register(modBus);
                    return created;
                });
                return register.register(name, factory);
            }
        });

        // Runs before any listener is added, so both lookup maps are full before the channel can
        // deliver anything.
        registerPackets();

        IEventBus bus = MinecraftForge.EVENT_BUS;
        bus.addListener((ServerStartingEvent event) -> CommonEvents.serverStarting(event.getServer()));
        bus.addListener((ServerStoppedEvent event) -> CommonEvents.serverStopped());
        // Server ticks fire in both START and END phases; only END is forwarded, so serverTickEnd
        // runs once per tick.
        bus.addListener((TickEvent.ServerTickEvent event) -> {
            if (event.phase == TickEvent.Phase.END) {
                CommonEvents.serverTickEnd(event.getServer());
            }
        });
        bus.addListener((PlayerEvent.PlayerLoggedInEvent event) -> {
            // Only ServerPlayer instances are passed on; any other Player entity is ignored.
            if (event.getEntity() instanceof ServerPlayer player) {
                CommonEvents.playerJoin(player);
            }
        });
        bus.addListener((PlayerEvent.PlayerLoggedOutEvent event) -> {
            if (event.getEntity() instanceof ServerPlayer player) {
                CommonEvents.playerLeave(player);
            }
        });
        bus.addListener((RegisterCommandsEvent event) ->
                CommonEvents.registerCommands(event.getDispatcher(), event.getBuildContext()));
        // LOW priority lets higher-priority listeners see the chat first; cancelling when
        // redirectChat returns true keeps the message from its normal delivery.
        bus.addListener(EventPriority.LOW, (ServerChatEvent event) -> {
            if (CommonEvents.redirectChat(event.getPlayer(), event.getRawText())) {
                event.setCanceled(true);
            }
        });

        // Keeps CoreQuestsForgeClient, and the client classes it references, from being reached on
        // a dedicated server.
        if (FMLEnvironment.dist.isClient()) {
            CoreQuestsForgeClient.init(modBus);
        }
    }

    private static void registerPackets() {
        for (Packets.ToServer<?> packet : Packets.toServer()) {
            // A later packet with the same id overwrites an earlier one in the map.
            TO_SERVER.put(packet.type().id(), packet);
        }
        for (Packets.ToClient<?> packet : Packets.toClient()) {
            TO_CLIENT.put(packet.type().id(), packet);
        }
        // Index 0 is the only message, and the encode, decode and handle methods below form its
        // codec.
        CHANNEL.registerMessage(0, Envelope.class,
                CoreQuestsForge::encode, CoreQuestsForge::decode, CoreQuestsForge::handle);
    }

    private static void encode(Envelope envelope, FriendlyByteBuf buf) {
        // The id goes first because decode needs it before Packets.read can parse the rest.
        buf.m_130085_(envelope.payload().type().id());
        Packets.write(envelope.payload(), buf);
    }

    private static Envelope decode(FriendlyByteBuf buf) {
        ResourceLocation id = buf.m_130281_();
        return new Envelope(Packets.read(id, buf));
    }

    /**
     * The reception side picks the table. A server-bound packet also needs a sender, and one
     * without a sender is skipped. Handled is set to true in every case, including unknown ids.
     */
    private static void handle(Envelope envelope, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        CustomPacketPayload payload = envelope.payload();
        if (context.getDirection().getReceptionSide().isServer()) {
            Packets.ToServer<?> packet = TO_SERVER.get(payload.type().id());
            ServerPlayer sender = context.getSender();
            if (packet != null && sender != null) {
                // enqueueWork defers the handler to the main game thread instead of running it on
                // the network thread.
                context.enqueueWork(() -> acceptServer(packet, payload, sender));
            }
        } else {
            Packets.ToClient<?> packet = TO_CLIENT.get(payload.type().id());
            if (packet != null) {
                context.enqueueWork(() -> acceptClient(packet, payload));
            }
        }
        context.setPacketHandled(true);
    }

    /**
     * The raw casts let a payload typed only as CustomPacketPayload reach a handler for T; this
     * depends on the table entry matching the payload's type id.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <T extends CustomPacketPayload> void acceptServer(
            Packets.ToServer<T> packet, CustomPacketPayload payload, ServerPlayer sender) {
        ((BiConsumer) packet.handler())
                .accept(payload, sender);
    }

    /**
     * Same raw-cast dispatch as acceptServer, without a sender.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <T extends CustomPacketPayload> void acceptClient(
            Packets.ToClient<T> packet, CustomPacketPayload payload) {
        ((Consumer) packet.handler()).accept(payload);
    }
}
