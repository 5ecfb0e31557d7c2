/*
 * Runs a configured command as the claiming player after filling in player and quest placeholders.
 * claim expands the text, drops one leading slash, builds a command source from the player at the
 * configured permission level (with output suppressed if silent), and passes it to the server's
 * command dispatcher. A separate feedback line goes through the reward context. The tooltip shows
 * the raw, unexpanded command.
 */
package dev.meltevel.corerpg.quests.reward.types;

import dev.meltevel.corerpg.quests.reward.Reward;
import dev.meltevel.corerpg.quests.reward.RewardContext;
import dev.meltevel.corerpg.quests.reward.RewardType;
import dev.meltevel.corerpg.quests.reward.RewardTypes;
import dev.meltevel.corerpg.quests.schema.Props;
import dev.meltevel.corerpg.quests.util.Perms;
import dev.meltevel.corerpg.quests.util.TextUtil;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Executes a command. Supports the {@code {p}}, {@code {uuid}}, {@code {x}}, {@code {y}}, {@code {z}}
 * and {@code {quest}} placeholders. The command runs at the configured permission level, optionally
 * silently, and an optional feedback line is announced when notifications are enabled.
 */
public class CommandReward extends Reward {
    public String command = "/say Hello {p}!";
    /**
     * Limited to 0..4 by its prop and converted through Perms.set before it is applied to the
     * source.
     */
    public int permissionLevel = 2;
    /**
     * Suppresses the command source's own output; it has no effect on the feedback message below.
     */
    public boolean silent = true;
    public String feedbackMessage = "";

    @Override public RewardType<?> type() { return RewardTypes.COMMAND; }

    @Override protected void defineProps(Props p) {
        super.defineProps(p); p.category("reward");
        p.string("command", "/say Hello {p}!", () -> command, v -> command = v);
        p.integer("permission_level", 2, 0, 4, () -> permissionLevel, v -> permissionLevel = v);
        p.bool("silent", true, () -> silent, v -> silent = v);
        p.string("feedback_message", "", () -> feedbackMessage, v -> feedbackMessage = v);
    }

    @Override public void claim(RewardContext ctx) {
        ServerPlayer player = ctx.player();
        String cmd = expand(command, player);
        // Only one leading slash is removed, so "/say hi" is dispatched as "say hi".
        if (cmd.startsWith("/")) cmd = cmd.substring(1);
        CommandSourceStack source = player.createCommandSourceStack().withPermission(Perms.set(permissionLevel));
        if (silent) source = source.withSuppressedOutput();
        player.level().getServer().getCommands().performPrefixedCommand(source, cmd);
        // Feedback needs both a non-blank message and ctx.shouldNotify(); it is expanded with the
        // same placeholders and then formatted.
        if (!feedbackMessage.isBlank() && ctx.shouldNotify())
            ctx.announce(TextUtil.format(expand(feedbackMessage, player)));
    }

    /**
     * Each placeholder is replaced everywhere it occurs, in a fixed order; for a player named A
     * standing at block 10, 64, -3, "tp {p} {x} {y} {z}" becomes "tp A 10 64 -3". {quest} becomes
     * an empty string when the reward has no quest.
     */
    private String expand(String text, ServerPlayer player) {
        return text.replace("{p}", player.getGameProfile().name())
            .replace("{uuid}", player.getStringUUID())
            .replace("{x}", String.valueOf(player.getBlockX()))
            .replace("{y}", String.valueOf(player.getBlockY()))
            .replace("{z}", String.valueOf(player.getBlockZ()))
            .replace("{quest}", quest == null ? "" : quest.id());
    }

    @Override protected Component defaultTitle() {
        // The title uses the formatted feedback message when one is set, otherwise a generic
        // translatable command title. Placeholders stay unexpanded here because no player is
        // available.
        return feedbackMessage.isBlank() ? Component.translatable("corerpg_quests.reward_type.corerpg_quests.command") : TextUtil.format(feedbackMessage);
    }

    @Override public void addTooltip(List<Component> lines) { lines.add(Component.literal(command).withStyle(ChatFormatting.DARK_GRAY)); }
}
