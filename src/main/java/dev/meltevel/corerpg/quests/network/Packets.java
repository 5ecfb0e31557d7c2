/*
 * Keeps two static registries of network messages, one per direction, each entry tying a payload
 * type to its stream codec and handler. bootstrap fills both lists once, in a fixed order, through
 * the generic helpers. The read-only views from toClient() and toServer() are what registration
 * code iterates over, so anything that iterates them before bootstrap runs sees empty lists.
 */
package dev.meltevel.corerpg.quests.network;

import dev.meltevel.corerpg.quests.client.ClientPacketHandler;
import dev.meltevel.corerpg.quests.server.ServerPacketHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/**
 * Single source of truth for the network protocol: each message's {@link CustomPacketPayload.Type},
 * its stream codec and its handler, registered via {@link #bootstrap()}.
 */
public final class Packets {

    /**
     * Server-to-client entry; its handler receives only the payload.
     */
    public record ToClient<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type, StreamCodec<RegistryFriendlyByteBuf, T> codec,
                                                          Consumer<T> handler) {}

    /**
     * Client-to-server entry; its handler receives a ServerPlayer along with the payload.
     */
    public record ToServer<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type, StreamCodec<RegistryFriendlyByteBuf, T> codec,
                                                          BiConsumer<T, ServerPlayer> handler) {}

    private static final List<ToClient<?>> TO_CLIENT = new ArrayList<>();
    private static final List<ToServer<?>> TO_SERVER = new ArrayList<>();

    private Packets() {}

    public static List<ToClient<?>> toClient() {
        // Returns an unmodifiable view, not a copy: callers cannot add entries, but the view shows
        // entries that bootstrap adds later.
        return Collections.unmodifiableList(TO_CLIENT);
    }

    public static List<ToServer<?>> toServer() {
        return Collections.unmodifiableList(TO_SERVER);
    }

    /** Registers every payload and handler; does nothing if they are already registered. */
    public static void bootstrap() {
        // Only the server-to-client list is checked. Both lists are filled in the same pass, so a
        // non-empty list means registration already ran, and running it again would add duplicate
        // entries.
        if (!TO_CLIENT.isEmpty()) {
            return;
        }
        // --- server -> client ---
        toClient(Payloads.SyncBook.TYPE, Payloads.SyncBook.CODEC, p -> ClientPacketHandler.syncBook(p));
        // Client handlers are lambdas rather than method references, so ClientPacketHandler is
        // resolved only when a handler actually runs, not when bootstrap evaluates these
        // expressions.
        toClient(Payloads.SyncState.TYPE, Payloads.SyncState.CODEC, p -> ClientPacketHandler.syncState(p));
        toClient(Payloads.BookEdit.TYPE, Payloads.BookEdit.CODEC, p -> ClientPacketHandler.bookEdit(p));
        toClient(Payloads.EditorData.TYPE, Payloads.EditorData.CODEC, p -> ClientPacketHandler.editorData(p));
        toClient(Payloads.SyncConfig.TYPE, Payloads.SyncConfig.CODEC, p -> ClientPacketHandler.syncConfig(p));
        toClient(Payloads.Notify.TYPE, Payloads.Notify.CODEC, p -> ClientPacketHandler.notify(p));
        toClient(Payloads.RewardsReceived.TYPE, Payloads.RewardsReceived.CODEC, p -> ClientPacketHandler.rewardsReceived(p));
        toClient(Payloads.OpenBook.TYPE, Payloads.OpenBook.CODEC, p -> ClientPacketHandler.openBook(p));
        // --- client -> server ---
        toServer(Payloads.ClaimReward.TYPE, Payloads.ClaimReward.CODEC, ServerPacketHandler::claimReward);
        toServer(Payloads.ClaimAll.TYPE, Payloads.ClaimAll.CODEC, ServerPacketHandler::claimAll);
        toServer(Payloads.SubmitTask.TYPE, Payloads.SubmitTask.CODEC, ServerPacketHandler::submitTask);
        toServer(Payloads.PinQuest.TYPE, Payloads.PinQuest.CODEC, ServerPacketHandler::pinQuest);
        toServer(Payloads.RequestEdit.TYPE, Payloads.RequestEdit.CODEC, ServerPacketHandler::requestEdit);
        toServer(Payloads.ChangeProgress.TYPE, Payloads.ChangeProgress.CODEC, ServerPacketHandler::changeProgress);
        toServer(Payloads.SetEditMode.TYPE, Payloads.SetEditMode.CODEC, ServerPacketHandler::setEditMode);
        toServer(Payloads.TeamAction.TYPE, Payloads.TeamAction.CODEC, ServerPacketHandler::teamAction);
        toServer(Payloads.SetFilter.TYPE, Payloads.SetFilter.CODEC, ServerPacketHandler::setFilter);
        toServer(Payloads.VeinState.TYPE, Payloads.VeinState.CODEC, ServerPacketHandler::veinState);
        toServer(Payloads.EmergencyItems.TYPE, Payloads.EmergencyItems.CODEC, ServerPacketHandler::emergencyItems);
    }

    /**
     * The shared type parameter T makes the type, codec and handler agree on one payload class
     * before the entry goes into the wildcard-typed list.
     */
    private static <T extends CustomPacketPayload> void toClient(CustomPacketPayload.Type<T> type,
            StreamCodec<RegistryFriendlyByteBuf, T> codec, Consumer<T> handler) {
        TO_CLIENT.add(new ToClient<>(type, codec, handler));
    }

    private static <T extends CustomPacketPayload> void toServer(CustomPacketPayload.Type<T> type,
            StreamCodec<RegistryFriendlyByteBuf, T> codec, BiConsumer<T, ServerPlayer> handler) {
        TO_SERVER.add(new ToServer<>(type, codec, handler));
    }
}
