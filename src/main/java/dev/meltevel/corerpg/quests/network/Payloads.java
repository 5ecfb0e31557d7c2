/*
 * Declares every custom network message as a record that pairs a namespaced Type with a
 * StreamCodec, which writes and reads the record's fields in a fixed order. Records that carry an
 * opaque byte array share the BYTES codec and its length cap, except RequestEdit, which has its
 * own smaller cap. The other records carry small typed fields such as ids, flags and ints. Each
 * type() returns the record's static TYPE, so a sender and a receiver registered with the same
 * TYPE and CODEC agree on how to route and decode the message.
 */
package dev.meltevel.corerpg.quests.network;

import dev.meltevel.corerpg.quests.CoreQuests;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.item.ItemStack;

/**
 * Every custom payload the mod sends or accepts.
 */
public final class Payloads {

    /**
     * Nothing creates an instance; only the nested types and static members are used.
     */
    private Payloads() {
    }

    /**
     * The id comes from CoreQuests.id(name), so each name must be unique among payloads. T is
     * inferred from the field being assigned, which lets one helper build a Type for every record.
     */
    private static <T extends CustomPacketPayload> CustomPacketPayload.Type<T> payloadType(String name) {
        return new CustomPacketPayload.Type<>(CoreQuests.id(name));
    }

    /**
     * The bytes are opaque here: BYTES writes a length prefix and then the raw array, and decoding
     * fails if the prefix is larger than the 8 MiB cap.
     */
    public record SyncBook(byte[] data) implements CustomPacketPayload {
        public static final Type<SyncBook> TYPE = payloadType("sync_book");
        /**
         * With a single field, composite encodes by calling data() and writing the result through
         * BYTES, and decodes by reading the array and passing it to the constructor.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, SyncBook> CODEC = StreamCodec.composite(
                BYTES, SyncBook::data, SyncBook::new);

        @Override
        public Type<SyncBook> type() {
            return TYPE;
        }
    }

    public record SyncState(byte[] data) implements CustomPacketPayload {
        public static final Type<SyncState> TYPE = payloadType("sync_state");
        public static final StreamCodec<RegistryFriendlyByteBuf, SyncState> CODEC = StreamCodec.composite(
                BYTES, SyncState::data, SyncState::new);

        @Override
        public Type<SyncState> type() {
            return TYPE;
        }
    }

    public record BookEdit(byte[] data) implements CustomPacketPayload {
        public static final Type<BookEdit> TYPE = payloadType("book_edit");
        public static final StreamCodec<RegistryFriendlyByteBuf, BookEdit> CODEC = StreamCodec.composite(
                BYTES, BookEdit::data, BookEdit::new);

        @Override
        public Type<BookEdit> type() {
            return TYPE;
        }
    }

    public record EditorData(byte[] data) implements CustomPacketPayload {
        public static final Type<EditorData> TYPE = payloadType("editor_data");
        public static final StreamCodec<RegistryFriendlyByteBuf, EditorData> CODEC = StreamCodec.composite(
                BYTES, EditorData::data, EditorData::new);

        @Override
        public Type<EditorData> type() {
            return TYPE;
        }
    }

    /**
     * The JSON travels as one UTF-8 string capped at 262,144 characters, so a larger config fails
     * to encode or decode instead of being cut short.
     */
    public record SyncConfig(String json) implements CustomPacketPayload {
        public static final Type<SyncConfig> TYPE = payloadType("sync_config");
        public static final StreamCodec<RegistryFriendlyByteBuf, SyncConfig> CODEC = StreamCodec.composite(
                ByteBufCodecs.stringUtf8(262_144), SyncConfig::json, SyncConfig::new);

        @Override
        public Type<SyncConfig> type() {
            return TYPE;
        }
    }

    /**
     * Notify sends a constant as its ordinal, so the order of these constants is part of the wire
     * format. Reordering them or inserting one in the middle changes what existing numbers mean,
     * while appending at the end keeps them.
     */
    public enum NotifyKind {QUEST_COMPLETED, CHAPTER_COMPLETED, BOOK_COMPLETED, TASK_COMPLETED, QUEST_UNLOCKED, TOAST}

    public record Notify(int kind, String objectId, Component title, Component text, ItemStack icon)
            implements CustomPacketPayload {
        public static final Type<Notify> TYPE = payloadType("notify");
        /**
         * Wire order follows the argument order: a VarInt kind, objectId, title, text, then the
         * icon. The optional item codec accepts an empty stack, so a notification may have no
         * icon.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Notify> CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, Notify::kind,
                ByteBufCodecs.STRING_UTF8, Notify::objectId,
                ComponentSerialization.TRUSTED_STREAM_CODEC, Notify::title,
                ComponentSerialization.TRUSTED_STREAM_CODEC, Notify::text,
                ItemStack.OPTIONAL_STREAM_CODEC, Notify::icon,
                Notify::new);

        /* Out-of-range ordinals fall back to TOAST. */
        public NotifyKind notifyKind() {
            // There are six constants, so a valid kind is 0 to 5.
            NotifyKind[] kinds = NotifyKind.values();
            // For example, kind 2 gives BOOK_COMPLETED, while -1 or 6 fall outside the range and
            // give TOAST rather than throwing.
            return kind >= 0 && kind < kinds.length ? kinds[kind] : NotifyKind.TOAST;
        }

        @Override
        public Type<Notify> type() {
            return TYPE;
        }
    }

    public record RewardsReceived(List<ItemStack> items, List<Component> lines) implements CustomPacketPayload {
        public static final Type<RewardsReceived> TYPE = payloadType("rewards_received");
        /**
         * The item list uses the optional codec, so empty stacks may appear in it. The text lines
         * are wrapped by list(64), so decoding a list longer than 64 entries fails.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, RewardsReceived> CODEC = StreamCodec.composite(
                ItemStack.OPTIONAL_LIST_STREAM_CODEC, RewardsReceived::items,
                ComponentSerialization.TRUSTED_STREAM_CODEC.apply(ByteBufCodecs.list(64)),
                RewardsReceived::lines,
                RewardsReceived::new);

        @Override
        public Type<RewardsReceived> type() {
            return TYPE;
        }
    }

    public record OpenBook(String focus) implements CustomPacketPayload {
        public static final Type<OpenBook> TYPE = payloadType("open_book");
        /**
         * STRING_UTF8 applies the default maximum string length, unlike the explicit caps on
         * SyncConfig and SetFilter.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, OpenBook> CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, OpenBook::focus, OpenBook::new);

        @Override
        public Type<OpenBook> type() {
            return TYPE;
        }
    }

    public record ClaimReward(String rewardId, int choice) implements CustomPacketPayload {
        public static final Type<ClaimReward> TYPE = payloadType("claim_reward");
        /**
         * choice is sent as a VarInt with no range check in the codec, so whoever handles the
         * message has to validate it.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ClaimReward> CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, ClaimReward::rewardId,
                ByteBufCodecs.VAR_INT, ClaimReward::choice,
                ClaimReward::new);

        @Override
        public Type<ClaimReward> type() {
            return TYPE;
        }
    }

    public record ClaimAll(String scopeId) implements CustomPacketPayload {
        public static final Type<ClaimAll> TYPE = payloadType("claim_all");
        public static final StreamCodec<RegistryFriendlyByteBuf, ClaimAll> CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, ClaimAll::scopeId, ClaimAll::new);

        @Override
        public Type<ClaimAll> type() {
            return TYPE;
        }
    }

    public record SubmitTask(String taskId) implements CustomPacketPayload {
        public static final Type<SubmitTask> TYPE = payloadType("submit_task");
        public static final StreamCodec<RegistryFriendlyByteBuf, SubmitTask> CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, SubmitTask::taskId, SubmitTask::new);

        @Override
        public Type<SubmitTask> type() {
            return TYPE;
        }
    }

    public record PinQuest(String questId, boolean pin) implements CustomPacketPayload {
        public static final Type<PinQuest> TYPE = payloadType("pin_quest");
        public static final StreamCodec<RegistryFriendlyByteBuf, PinQuest> CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, PinQuest::questId,
                ByteBufCodecs.BOOL, PinQuest::pin,
                PinQuest::new);

        @Override
        public Type<PinQuest> type() {
            return TYPE;
        }
    }

    public record RequestEdit(byte[] data) implements CustomPacketPayload {
        public static final Type<RequestEdit> TYPE = payloadType("request_edit");
        public static final StreamCodec<RegistryFriendlyByteBuf, RequestEdit> CODEC = StreamCodec.composite(
                ByteBufCodecs.byteArray(30_000), RequestEdit::data, RequestEdit::new);

        @Override
        public Type<RequestEdit> type() {
            return TYPE;
        }
    }

    public record ChangeProgress(String objectId, boolean complete) implements CustomPacketPayload {
        public static final Type<ChangeProgress> TYPE = payloadType("change_progress");
        /**
         * objectId comes first on the wire and the flag second; the flag is a single boolean byte.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ChangeProgress> CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, ChangeProgress::objectId,
                ByteBufCodecs.BOOL, ChangeProgress::complete,
                ChangeProgress::new);

        @Override
        public Type<ChangeProgress> type() {
            return TYPE;
        }
    }

    public record SetEditMode(boolean editing) implements CustomPacketPayload {
        public static final Type<SetEditMode> TYPE = payloadType("set_edit_mode");
        public static final StreamCodec<RegistryFriendlyByteBuf, SetEditMode> CODEC = StreamCodec.composite(
                ByteBufCodecs.BOOL, SetEditMode::editing, SetEditMode::new);

        @Override
        public Type<SetEditMode> type() {
            return TYPE;
        }
    }

    public record TeamAction(String action, String arg) implements CustomPacketPayload {
        public static final Type<TeamAction> TYPE = payloadType("team_action");
        /**
         * Both strings use the default length limit. How action and arg are interpreted is up to
         * the handler, because the codec only carries them.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, TeamAction> CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, TeamAction::action,
                ByteBufCodecs.STRING_UTF8, TeamAction::arg,
                TeamAction::new);

        @Override
        public Type<TeamAction> type() {
            return TYPE;
        }
    }

    public record SetFilter(boolean mainHand, String filter) implements CustomPacketPayload {
        public static final Type<SetFilter> TYPE = payloadType("set_filter");
        /**
         * The hand flag is written before the filter string, and the filter is capped at 8,192
         * characters.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, SetFilter> CODEC = StreamCodec.composite(
                ByteBufCodecs.BOOL, SetFilter::mainHand,
                ByteBufCodecs.stringUtf8(8192), SetFilter::filter,
                SetFilter::new);

        @Override
        public Type<SetFilter> type() {
            return TYPE;
        }
    }

    public record VeinState(boolean active, int shape) implements CustomPacketPayload {
        public static final Type<VeinState> TYPE = payloadType("vein_state");
        /**
         * shape is a plain VarInt with no bounds applied during decoding.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, VeinState> CODEC = StreamCodec.composite(
                ByteBufCodecs.BOOL, VeinState::active,
                ByteBufCodecs.VAR_INT, VeinState::shape,
                VeinState::new);

        @Override
        public Type<VeinState> type() {
            return TYPE;
        }
    }

    public record EmergencyItems() implements CustomPacketPayload {
        public static final Type<EmergencyItems> TYPE = payloadType("emergency_items");
        /**
         * StreamCodec.unit writes no bytes, and decoding always returns this one shared instance,
         * so the message carries its meaning only by arriving.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, EmergencyItems> CODEC = StreamCodec.unit(new EmergencyItems());

        @Override
        public Type<EmergencyItems> type() {
            return TYPE;
        }
    }

    /* Raw byte payloads, capped at 8 MiB. */
    private static final StreamCodec<ByteBuf, byte[]> BYTES = ByteBufCodecs.byteArray(8_388_608);

}
