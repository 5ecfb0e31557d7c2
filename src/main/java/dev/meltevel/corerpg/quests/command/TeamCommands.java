/*
 * Registers the /team accept and /team decline commands that the invite buttons of TeamActions
 * run. Each takes the rest of the line as the team (its id, short id or name, whatever
 * TeamManager.find accepts), hands it to TeamActions.run for the player who typed it, and turns a
 * TeamException into the command's failure with the exception's translated message.
 */
package dev.meltevel.corerpg.quests.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import dev.meltevel.corerpg.quests.server.ServerQuests;
import dev.meltevel.corerpg.quests.server.TeamActions;
import dev.meltevel.corerpg.quests.team.TeamException;

import net.minecraft.commands.CommandSourceStack;

import static net.minecraft.commands.Commands.argument;
import static net.minecraft.commands.Commands.literal;

/**
 * The '/team' commands behind the clickable invite buttons.
 *
 *   accept <team>     join the team that invited you                                   [everyone]
 *   decline <team>    turn the invitation down                                         [everyone]
 */
public final class TeamCommands {

    private TeamCommands() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(literal("team")
                .then(literal("accept")
                        .then(argument("team", StringArgumentType.greedyString())
                                .executes(ctx -> run(ctx, "accept"))))
                .then(literal("decline")
                        .then(argument("team", StringArgumentType.greedyString())
                                .executes(ctx -> run(ctx, "decline")))));
    }

    /**
     * Only players can answer an invitation, so the console fails in getPlayerOrException.
     */
    private static int run(CommandContext<CommandSourceStack> ctx, String action) throws CommandSyntaxException {
        var player = ctx.getSource().getPlayerOrException();
        ServerQuests sq = QuestCommands.sq();
        try {
            TeamActions.run(sq, player, action, StringArgumentType.getString(ctx, "team"));
        } catch (TeamException e) {
            throw new SimpleCommandExceptionType(e.component()).create();
        }
        return 1;
    }
}
