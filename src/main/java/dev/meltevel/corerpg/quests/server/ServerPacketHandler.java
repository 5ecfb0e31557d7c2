/*
 * Routes each client-to-server payload to the running ServerQuests hub, and silently drops it when
 * sq() returns null because no hub is running. Most handlers just pass payload fields to the quest
 * engine. The editing handlers first require both the edit permission and the per-player edit mode
 * turned on through setEditMode. Problems the player can fix get a red chat message, and where the
 * client's view may now be stale, the book or team state is sent again.
 */
package dev.meltevel.corerpg.quests.server;

import com.google.gson.JsonObject;

import dev.meltevel.corerpg.quests.CoreQuests;
import dev.meltevel.corerpg.quests.book.QuestObject;
import dev.meltevel.corerpg.quests.filter.FilterParser;
import dev.meltevel.corerpg.quests.network.Payloads;
import dev.meltevel.corerpg.quests.progress.TeamProgress;
import dev.meltevel.corerpg.quests.registry.ModRegistry;
import dev.meltevel.corerpg.quests.team.Team;
import dev.meltevel.corerpg.quests.team.TeamException;
import dev.meltevel.corerpg.quests.util.JsonUtil;
import dev.meltevel.corerpg.quests.vein.VeinMining;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

/** Server-bound payload handlers. */
public final class ServerPacketHandler {
    private ServerPacketHandler() {}

    private static ServerQuests sq() {
        return ServerQuests.getOrNull();
    }

    public static void claimReward(Payloads.ClaimReward p, ServerPlayer player) {
        ServerQuests s = sq();
        if (s != null) s.engine().claim(player, p.rewardId(), p.choice());
    }

    public static void claimAll(Payloads.ClaimAll p, ServerPlayer player) {
        ServerQuests s = sq();
        if (s != null) s.engine().claimAll(player, p.scopeId());
    }

    public static void submitTask(Payloads.SubmitTask p, ServerPlayer player) {
        ServerQuests s = sq();
        if (s != null) s.engine().submit(player, p.taskId());
    }

    public static void pinQuest(Payloads.PinQuest p, ServerPlayer player) {
        ServerQuests s = sq();
        if (s == null) return;
        // Unpinning an id that is no longer in the book is still allowed, so stale pins can be
        // cleared; only pinning needs the quest to exist.
        if (s.book().get(p.questId()) == null && p.pin()) return;
        Team team = s.teamOf(player);
        TeamProgress progress = s.progress(team);
        // Pins are stored per player inside the team's shared progress, so the whole team is
        // queued for a state resync on the next tick rather than sent to at once.
        progress.setPinned(player.getUUID(), p.questId(), p.pin());
        s.markSync(team);
    }

    public static void requestEdit(Payloads.RequestEdit p, ServerPlayer player) {
        ServerQuests s = sq();
        if (s == null) return;
        // Both checks are needed: canEdit alone would accept edits from a permitted player who
        // never turned edit mode on.
        if (!s.canEdit(player) || !s.isEditing(player)) {
            player.sendSystemMessage(
                    Component.translatable("corerpg_quests.editor.not_editing").withStyle(ChatFormatting.RED));
            return;
        }
        JsonObject op;
        try {
            // The payload is gzip-compressed JSON; a runtime failure while decompressing, parsing
            // or reading a non-object root is logged and the edit is dropped without a reply.
            op = JsonUtil.parse(JsonUtil.gunzip(p.data())).getAsJsonObject();
        } catch (RuntimeException e) {
            CoreQuests.LOG.warn("Malformed edit from {}", player.getGameProfile().name(), e);
            return;
        }
        String error = s.applyEdit(op);
        if (error != null) {
            player.sendSystemMessage(Component.translatable("corerpg_quests.editor.refused", error)
                    .withStyle(ChatFormatting.RED));
            // A refused edit is answered with the full book, so the client's local copy is
            // replaced by the server's.
            s.sendBook(player);
        }
    }

    public static void changeProgress(Payloads.ChangeProgress p, ServerPlayer player) {
        ServerQuests s = sq();
        if (s == null || !s.canEdit(player) || !s.isEditing(player)) return;
        // An empty object id targets the whole book instead of a single quest object.
        QuestObject object = p.objectId().isEmpty() ? s.book() : s.book().get(p.objectId());
        if (object == null) return;
        Team team = s.teamOf(player);
        if (p.complete()) s.engine().forceComplete(team, object, player);
        else s.engine().reset(team, object);
    }

    public static void setEditMode(Payloads.SetEditMode p, ServerPlayer player) {
        ServerQuests s = sq();
        if (s != null) s.setEditing(player, p.editing());
    }

    public static void teamAction(Payloads.TeamAction p, ServerPlayer player) {
        ServerQuests s = sq();
        if (s == null) return;
        try {
            TeamActions.run(s, player, p.action(), p.arg());
        } catch (TeamException e) {
            // The exception's component is copied before restyling, and state is resent so the
            // client's team view matches the server after the failed action.
            player.sendSystemMessage(e.component().copy().withStyle(ChatFormatting.RED));
            s.sendState(player);
        }
    }

    public static void setFilter(Payloads.SetFilter p, ServerPlayer player) {
        InteractionHand hand = p.mainHand() ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
        ItemStack stack = player.getItemInHand(hand);
        // Only a smart filter item held in the hand chosen by the payload is changed; anything
        // else is ignored.
        if (!stack.is(ModRegistry.SMART_FILTER.get())) return;
        String filter = p.filter().trim();
        // Blank input after trimming removes the filter component instead of storing an empty
        // filter.
        if (filter.isEmpty()) {
            stack.remove(ModRegistry.FILTER_COMPONENT.get());
            return;
        }
        String error = FilterParser.validate(filter);
        if (error != null) {
            player.sendSystemMessage(Component.translatable("corerpg_quests.filter.invalid", error)
                    .withStyle(ChatFormatting.RED));
            return;
        }
        stack.set(ModRegistry.FILTER_COMPONENT.get(), filter);
    }

    public static void veinState(Payloads.VeinState p, ServerPlayer player) {
        // Vein mining state does not go through the hub, so this runs even when no quest hub
        // exists.
        VeinMining.setState(player, p.active(), p.shape());
    }

    public static void emergencyItems(Payloads.EmergencyItems p, ServerPlayer player) {
        ServerQuests s = sq();
        if (s != null) s.engine().giveEmergencyItems(player);
    }
}
