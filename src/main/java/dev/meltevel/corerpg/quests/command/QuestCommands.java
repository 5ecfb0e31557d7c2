/*
 * Builds the quest system's command tree and registers it under one root plus a short alias that
 * redirects to it. Each executor first gets the running ServerQuests through sq(), which turns a
 * missing instance into a translated command error instead of a null pointer. The executor then
 * reads its arguments and hands the work to the engine, the team store, a team's progress record
 * or the book storage. Player targets are folded into distinct teams by teams(), so progress
 * commands act once per team. Executors return a count of affected things, or 1 for plain success.
 */
package dev.meltevel.corerpg.quests.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.tree.LiteralCommandNode;

import dev.meltevel.corerpg.quests.book.QuestObject;
import dev.meltevel.corerpg.quests.config.CoreConfig;
import dev.meltevel.corerpg.quests.network.Payloads;
import dev.meltevel.corerpg.quests.registry.ModRegistry;
import dev.meltevel.corerpg.quests.server.BookStorage;
import dev.meltevel.corerpg.quests.server.ServerQuests;
import dev.meltevel.corerpg.quests.team.Team;
import dev.meltevel.corerpg.quests.util.Perms;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Prediction;
import net.minecraft.world.item.ItemStack;

import static net.minecraft.commands.Commands.argument;
import static net.minecraft.commands.Commands.literal;

/**
 * All commands live under '/corequests' (alias '/cq').
 *
 *   open [object]                  open the book (optionally focused)                              [everyone]
 *   emergency_items                receive the emergency items                                     [everyone]
 *   editing_mode [true/false]      toggle editing mode                                             [= editor_permission_level]
 *   reload                         reload the book                                                 [op 2]
 *   export                         write book_*.json to the export folder of the config dir        [op 2]
 *   give_book <targets>            give the Quest Book item                                        [op 2]
 *   complete <targets> <object>    force-complete                                                  [op 2]
 *   reset <targets> <object>       reset progress                                                  [op 2]
 *   lock <targets> <true/false>    lock a team                                                     [op 2]
 *   block_rewards <targets> <b>    block/unblock rewards                                           [op 2]
 *   stage add/remove <targets> <s> team stages                                                     [op 2]
 *   stage list <target>                                                                            [op 2]
 *   custom <targets> <key> [amount] feed a custom trigger                                          [op 2]
 *   info                           book and team statistics                                        [op 2]
 */
public final class QuestCommands {

    /**
     * Only static members are used, so the constructor is private and never called.
     */
    private QuestCommands() {
    }

    /**
     * The tree is built once and registered as the full name, and the returned root node becomes
     * the redirect target for the alias. Any subcommand typed after the alias is therefore parsed
     * against the same children, including their requires checks.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext context) {
        LiteralCommandNode<CommandSourceStack> root = dispatcher.register(build("corequests"));
        dispatcher.register(literal("cq").redirect(root));
    }

    /**
     * Thrown by sq() when ServerQuests.getOrNull() yields null, so every command fails with this
     * message while the quest server is not running.
     */
    private static final SimpleCommandExceptionType NOT_RUNNING =
            new SimpleCommandExceptionType(Component.translatable("corerpg_quests.command.not_running"));
    /**
     * Thrown by object() when the given id is neither the literal "book" nor anything the book's
     * get lookup finds.
     */
    private static final SimpleCommandExceptionType NO_OBJECT =
            new SimpleCommandExceptionType(Component.translatable("corerpg_quests.command.no_object"));
    /**
     * "book" is always offered, even when no server instance exists. After it come each chapter id
     * followed by that chapter's quest ids, in book order, and SharedSuggestionProvider filters
     * these by what the user has typed so far.
     */
    private static final SuggestionProvider<CommandSourceStack> OBJECTS = (ctx, builder) -> {
        ServerQuests sq = ServerQuests.getOrNull();
        List<String> ids = new ArrayList<>();
        ids.add("book");
        if (sq != null) {
            for (var c : sq.book().chapters) {
                ids.add(c.id());
                c.quests.forEach(q -> ids.add(q.id()));
            }
        }
        return SharedSuggestionProvider.suggest(ids, builder);
    };
    /**
     * A LinkedHashSet merges the stages of every team, so a stage held by many teams is suggested
     * once, in first-seen order. Without a running instance nothing is suggested.
     */
    private static final SuggestionProvider<CommandSourceStack> STAGES = (ctx, builder) -> {
        ServerQuests sq = ServerQuests.getOrNull();
        Set<String> stages = new LinkedHashSet<>();
        if (sq != null) {
            sq.teams().all().forEach(t -> stages.addAll(t.stages()));
        }
        return SharedSuggestionProvider.suggest(stages, builder);
    };

    /**
     * Each subcommand is a literal child of the root, and a requires predicate on a child hides
     * and rejects its whole subtree for sources below the level. Greedy object arguments swallow
     * the rest of the line, spaces included, so they are always the last argument. Stage names use
     * string(), which allows quoting, while custom keys use word(). A bare editing_mode reads the
     * player's current editing state and passes its negation, so it toggles. A bare custom feeds
     * an amount of 1.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> build(String name) {
        return literal(name)
                    .then(literal("open")
                    .executes(ctx -> open(ctx.getSource().getPlayerOrException(), ""))
            .then(argument("object", StringArgumentType.greedyString()).suggests(OBJECTS)
                            .executes(ctx ->
                                    open(ctx.getSource().getPlayerOrException(), StringArgumentType.getString(ctx, "object")))))
                    .then(literal("emergency_items")
                            .executes(ctx -> {
                                // getPlayerOrException throws for sources that are not players,
                                // such as the console, so this command fails there.
                                var player = ctx.getSource().getPlayerOrException();
                                // The engine's boolean becomes the result: 1 when it reports the
                                // items were given, 0 otherwise.
                                return sq().engine().giveEmergencyItems(player) ? 1 : 0;
                            }))
                    .then(literal("editing_mode").requires(QuestCommands::isEditor)
                            .executes(ctx -> editing(ctx.getSource().getPlayerOrException(),
                                    !sq().isEditing(ctx.getSource().getPlayerOrException())))
            .then(argument("enabled", BoolArgumentType.bool())
                    .executes(ctx -> editing(ctx.getSource().getPlayerOrException(),
                            BoolArgumentType.getBool(ctx, "enabled")))))
                    .then(literal("reload").requires(src -> Perms.has(src.permissions(), 2))
                            .executes(ctx -> {
                                ServerQuests sq = sq();
                                // The quest count is read after reloadBook, so the message reports
                                // the newly loaded book. The true flag also broadcasts the
                                // feedback to other operators.
                                sq.reloadBook();
                                int quests = sq.book().allQuests().size();
                                ctx.getSource().sendSuccess(() -> Component.translatable("corerpg_quests.command.reloaded", quests), true);
                                return 1;
                            }))
                    .then(literal("export").requires(src -> Perms.has(src.permissions(), 2))
                            .executes(QuestCommands::export))
                    .then(literal("give_book").requires(src -> Perms.has(src.permissions(), 2))
            .then(argument("targets", EntityArgument.players())
                            .executes(ctx -> {
                                for (ServerPlayer p : EntityArgument.getPlayers(ctx, "targets")) {
                                    // A new stack is made for each player because inventory
                                    // insertion can consume the stack it is given.
                                    ItemStack stack = new ItemStack(ModRegistry.QUEST_BOOK.get());
                                    // When the inventory reports it could not take the book, the
                                    // same stack is dropped at the player instead, so no target
                                    // goes without one.
                                    if (!p.getInventory().add(stack)) {
                                        p.drop(stack, false, Prediction.SERVER_ONLY);
                                    }
                                }
                                return 1;
                            })))
                    .then(literal("complete").requires(src -> Perms.has(src.permissions(), 2))
            .then(argument("targets", EntityArgument.players())
            .then(argument("object", StringArgumentType.greedyString()).suggests(OBJECTS)
                            .executes(ctx -> changeProgress(ctx, true)))))
                    .then(literal("reset").requires(src -> Perms.has(src.permissions(), 2))
            .then(argument("targets", EntityArgument.players())
            .then(argument("object", StringArgumentType.greedyString()).suggests(OBJECTS)
                            .executes(ctx -> changeProgress(ctx, false)))))
                    .then(literal("lock").requires(src -> Perms.has(src.permissions(), 2))
            .then(argument("targets", EntityArgument.players())
            .then(argument("locked", BoolArgumentType.bool())
                            .executes(ctx -> flag(ctx, true)))))
                    .then(literal("block_rewards").requires(src -> Perms.has(src.permissions(), 2))
            .then(argument("targets", EntityArgument.players())
            .then(argument("blocked", BoolArgumentType.bool())
                            .executes(ctx -> flag(ctx, false)))))
                    .then(literal("stage").requires(src -> Perms.has(src.permissions(), 2))
            .then(literal("add")
            .then(argument("targets", EntityArgument.players())
            .then(argument("stage", StringArgumentType.string()).suggests(STAGES)
                            .executes(ctx -> stage(ctx, true)))))
            .then(literal("remove")
            .then(argument("targets", EntityArgument.players())
            .then(argument("stage", StringArgumentType.string()).suggests(STAGES)
                            .executes(ctx -> stage(ctx, false)))))
            .then(literal("list")
            .then(argument("target", EntityArgument.player())
                            .executes(QuestCommands::listStages))))
                    .then(literal("custom").requires(src -> Perms.has(src.permissions(), 2))
            .then(argument("targets", EntityArgument.players())
            .then(argument("key", StringArgumentType.word())
                                    .executes(ctx -> custom(ctx, 1L))
            .then(argument("amount", LongArgumentType.longArg())
                                            .executes(ctx -> custom(ctx, LongArgumentType.getLong(ctx, "amount")))))))
                    .then(literal("info").requires(src -> Perms.has(src.permissions(), 2))
                            .executes(QuestCommands::info));
    }

    /**
     * The required level comes from the server config on every check rather than a fixed value,
     * unlike the other admin subcommands, which use level 2.
     */
    private static boolean isEditor(CommandSourceStack source) {
        return Perms.has(source.permissions(), CoreConfig.SERVER.editorPermissionLevel.get().intValue());
    }

    static ServerQuests sq() throws CommandSyntaxException {
        ServerQuests sq = ServerQuests.getOrNull();
        if (sq == null) {
            throw NOT_RUNNING.create();
        }
        return sq;
    }

    /**
     * The focus string goes into the OpenBook payload unchanged. It is not checked against the
     * book here, unlike the ids given to complete and reset.
     */
    private static int open(ServerPlayer player, String focus) throws CommandSyntaxException {
        sq().send(player, new Payloads.OpenBook(focus));
        return 1;
    }

    /**
     * The state is stored before the message is sent, and only the affected player sees the
     * message, not the command source.
     */
    private static int editing(ServerPlayer player, boolean enabled) throws CommandSyntaxException {
        sq().setEditing(player, enabled);
        player.sendSystemMessage(Component.translatable(enabled
                ? "corerpg_quests.command.editing_on" : "corerpg_quests.command.editing_off"));
        return 1;
    }

    /**
     * The literal "book" is tested first and always yields the whole book. Any other id goes to
     * the book's get lookup, and a null result becomes NO_OBJECT.
     */
    private static QuestObject object(String id) throws CommandSyntaxException {
        QuestObject object = id.equals("book") ? sq().book() : sq().book().get(id);
        if (object == null) {
            throw NO_OBJECT.create();
        }
        return object;
    }

    /**
     * Players are mapped to their teams and collected in a LinkedHashSet, so duplicates collapse
     * by Team equality and first-seen order is kept. For example, three targets, two of them
     * teammates, give two teams.
     */
    private static Collection<Team> teams(CommandContext<CommandSourceStack> ctx, String arg) throws CommandSyntaxException {
        Set<Team> teams = new LinkedHashSet<>();
        for (ServerPlayer p : EntityArgument.getPlayers(ctx, arg)) {
            teams.add(sq().teamOf(p));
        }
        return teams;
    }

    /**
     * The object is resolved before the loop, so an unknown id fails before any team is changed.
     * The result and the message both count teams, not players.
     */
    private static int changeProgress(CommandContext<CommandSourceStack> ctx, boolean complete) throws CommandSyntaxException {
        QuestObject object = object(StringArgumentType.getString(ctx, "object"));
        int n = 0;
        for (Team team : teams(ctx, "targets")) {
            if (complete) {
                sq().engine().forceComplete(team, object, null);
            } else {
                sq().engine().reset(team, object);
            }
            n++;
        }
        // n is copied into an effectively final local because the message lambda cannot capture
        // the changing counter.
        int teams = n;
        ctx.getSource().sendSuccess(() -> Component.translatable(
                complete ? "corerpg_quests.command.completed" : "corerpg_quests.command.reset",
                object.displayTitle(), teams), true);
        return n;
    }

    /**
     * One method serves both lock and block_rewards. The lock flag picks which boolean argument to
     * read and which progress field to set, and the same value goes to every targeted team.
     */
    private static int flag(CommandContext<CommandSourceStack> ctx, boolean lock) throws CommandSyntaxException {
        boolean value = BoolArgumentType.getBool(ctx, lock ? "locked" : "blocked");
        for (Team team : teams(ctx, "targets")) {
            var p = sq().progress(team);
            if (lock) {
                p.locked = value;
            } else {
                p.rewardsBlocked = value;
            }
            // Marking the record dirty and then queuing a sync for the team happens per team, once
            // its field has been changed. The command returns 1 however many teams were touched.
            p.markDirty();
            sq().markSync(team);
        }
        ctx.getSource().sendSuccess(() -> Component.translatable(
                lock ? "corerpg_quests.command.locked" : "corerpg_quests.command.rewards_blocked", value), true);
        return 1;
    }

    /**
     * Only teams whose addStage or removeStage call returned true are counted. For example, adding
     * a stage across two teams where one already reports no change gives a result of 1.
     */
    private static int stage(CommandContext<CommandSourceStack> ctx, boolean add) throws CommandSyntaxException {
        String stage = StringArgumentType.getString(ctx, "stage");
        int n = 0;
        for (Team team : teams(ctx, "targets")) {
            if (add ? sq().teams().addStage(team, stage) : sq().teams().removeStage(team, stage)) {
                n++;
            }
        }
        int changed = n;
        ctx.getSource().sendSuccess(() -> Component.translatable(
                add ? "corerpg_quests.command.stage_added" : "corerpg_quests.command.stage_removed", stage, changed), true);
        return n;
    }

    /**
     * A single player is resolved to their team. The result is the number of stages, so an empty
     * list gives 0 together with the no_stages message. The false flag keeps the listing from
     * being broadcast.
     */
    private static int listStages(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        Team team = sq().teamOf(EntityArgument.getPlayer(ctx, "target"));
        if (team.stages().isEmpty()) {
            ctx.getSource().sendSuccess(() -> Component.translatable("corerpg_quests.command.no_stages", team.displayName()), false);
        } else {
            ctx.getSource().sendSuccess(() -> Component.translatable("corerpg_quests.command.stages", team.displayName(),
                    Component.literal(String.join(", ", team.stages())).withStyle(ChatFormatting.YELLOW)), false);
        }
        return team.stages().size();
    }

    /**
     * Unlike the progress commands, the trigger is fed per player, not per team, so teammates
     * targeted together each feed it. longArg() has no bounds, so zero and negative amounts reach
     * the engine as given.
     */
    private static int custom(CommandContext<CommandSourceStack> ctx, long amount) throws CommandSyntaxException {
        String key = StringArgumentType.getString(ctx, "key");
        for (ServerPlayer p : EntityArgument.getPlayers(ctx, "targets")) {
            sq().engine().customTrigger(p, key, amount);
        }
        return 1;
    }

    private static int export(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // The current time in milliseconds goes into the file name, so exports made at different
        // moments do not overwrite one another.
        Path file = CoreConfig.dir().resolve("export").resolve("book_" + System.currentTimeMillis() + ".json");
        try {
            BookStorage.exportSingleFile(sq().book(), file, sq().ctx());
        } catch (IOException e) {
            // An IOException from the export is reported to the source as a failure with its
            // message, and the command returns 0 with no success feedback.
            ctx.getSource().sendFailure(Component.literal(e.getMessage()));
            return 0;
        }
        ctx.getSource().sendSuccess(() -> Component.translatable("corerpg_quests.command.exported", file.toString()), true);
        return 1;
    }

    /**
     * The totals come from one pass over allQuests, summing each quest's task and reward list
     * sizes. For example, quests with 3 and 1 tasks give 4 tasks. The copies t and r exist so the
     * message lambda can capture final values. The quest count is also the command result.
     */
    private static int info(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerQuests sq = sq();
        int quests = sq.book().allQuests().size();
        int tasks = 0;
        int rewards = 0;
        for (var q : sq.book().allQuests()) {
            tasks += q.tasks.size();
            rewards += q.rewards.size();
        }
        int t = tasks;
        int r = rewards;
        ctx.getSource().sendSuccess(() -> Component.translatable("corerpg_quests.command.info",
                sq.book().chapters.size(), quests, t, r, sq.book().tables.size(), sq.teams().all().size()), false);
        return quests;
    }
}
