/* Stand-in for Minecraft (written from the mod's callers): the server's command dispatcher with /say and /give. */
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Collection;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.util.Prediction;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.gamerules.GameRules;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registers only /say, /give and /gamerule keep_inventory, then the commands of the listeners in
 * MinecraftServer.LISTENERS. Minecraft's constructor also takes a CommandSelection and registers
 * the full vanilla command set.
 */
public class Commands {
    private static final Logger LOG = LoggerFactory.getLogger("Commands");
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    /** Which kind of server the commands are for (handed to the loaders' command registration events). */
    public enum CommandSelection { ALL, DEDICATED, INTEGRATED }

    /** Registers the built-in commands, then lets the loader's listeners add theirs. */
    public Commands(CommandBuildContext context) {
        registerSay();
        registerGive();
        registerGameRule();
        for (MinecraftServer.Listener l : MinecraftServer.LISTENERS) l.registerCommands(dispatcher, context);
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() { return dispatcher; }

    /** Runs a command line (a leading '/' is dropped); errors go to the source as failure messages. */
    public void performPrefixedCommand(CommandSourceStack source, String command) {
        if (command.startsWith("/")) command = command.substring(1);
        performCommand(dispatcher.parse(command, source), command);
    }

    public void performCommand(ParseResults<CommandSourceStack> parse, String command) {
        CommandSourceStack source = parse.getContext().getSource();
        try {
            dispatcher.execute(parse);
        } catch (CommandSyntaxException e) {
            source.sendFailure(e.getRawMessage() instanceof Component c ? c : Component.literal(e.getRawMessage().getString()));
            if (e.getInput() != null && e.getCursor() >= 0) {
                // The typed text near the error, the rest of the line, then the marker.
                int cursor = Math.min(e.getInput().length(), e.getCursor());
                // Shows the same ten-character window before the cursor that Minecraft shows, but
                // as one plain red line, without Minecraft's grey and underlined parts or
                // click-to-suggest. For example, cursor 15 in a 20-character line gives "...",
                // then characters 5 onward, then the marker.
                source.sendFailure(Component.literal((cursor > 10 ? "..." : "") + e.getInput().substring(Math.max(0, cursor - 10)) + "<--[HERE]"));
            }
        } catch (RuntimeException e) {
            LOG.error("Command exception: /{}", command, e);
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command"));
        }
    }

    private static boolean gamemaster(CommandSourceStack source) {
        return source.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER);
    }

    private void registerSay() {
        dispatcher.register(literal("say").requires(Commands::gamemaster)
                .then(argument("message", StringArgumentType.greedyString()).executes(ctx -> {
                    CommandSourceStack source = ctx.getSource();
                    Component line = Component.empty().append("[").append(source.getDisplayName()).append("] ")
                            .append(StringArgumentType.getString(ctx, "message"));
                    for (ServerPlayer p : source.getServer().getPlayerList().getPlayers()) p.sendSystemMessage(line);
                    source.getServer().sendSystemMessage(line);
                    return 1;
                })));
    }

    /** An item id such as minecraft:diamond or diamond. */
    private static Item readItem(StringReader reader) throws CommandSyntaxException {
        // Reads only a bare id up to the next space. Minecraft's item argument also accepts
        // component data in brackets after the id.
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ') reader.skip();
        String text = reader.getString().substring(start, reader.getCursor());
        Identifier id = Identifier.tryParse(text);
        if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) {
            reader.setCursor(start);
            throw CommandSyntaxException.create("Unknown item '" + text + "'", reader);
        }
        return BuiltInRegistries.ITEM.getValue(id);
    }

    private void registerGive() {
        dispatcher.register(literal("give").requires(Commands::gamemaster)
                .then(argument("targets", EntityArgument.players())
                        .then(argument("item", (ArgumentType<Item>) Commands::readItem)
                                .executes(ctx -> give(ctx, 1))
                                .then(argument("count", IntegerArgumentType.integer(1))
                                        .executes(ctx -> give(ctx, IntegerArgumentType.getInteger(ctx, "count")))))));
    }

    private static int give(CommandContext<CommandSourceStack> ctx, int count) throws CommandSyntaxException {
        Item item = ctx.getArgument("item", Item.class);
        Collection<ServerPlayer> targets = EntityArgument.getPlayers(ctx, "targets");
        for (ServerPlayer p : targets) {
            // Splits the count into full stacks: 100 of an item that stacks to 64 gives 64, then
            // 36. Unlike Minecraft, there is no upper limit on the count.
            for (int left = count; left > 0; ) {
                ItemStack stack = new ItemStack(item);
                stack.setCount(Math.min(left, stack.getMaxStackSize()));
                left -= stack.getCount();
                if (!p.getInventory().add(stack)) p.drop(stack, false, Prediction.SERVER_ONLY);
            }
        }
        String who = targets.size() == 1 ? targets.iterator().next().getGameProfile().name() : targets.size() + " players";
        ctx.getSource().sendSuccess(() -> Component.literal("Gave " + count + " " + BuiltInRegistries.ITEM.getKey(item) + " to " + who), true);
        return targets.size();
    }

    /** /gamerule keep_inventory [true|false]: reads or sets the rule. */
    private void registerGameRule() {
        dispatcher.register(literal("gamerule").requires(Commands::gamemaster)
                .then(literal(GameRules.KEEP_INVENTORY.id())
                        .executes(ctx -> {
                            boolean value = ctx.getSource().getServer().getGameRules().get(GameRules.KEEP_INVENTORY);
                            ctx.getSource().sendSuccess(() -> Component.literal("Gamerule keep_inventory is currently set to: " + value), false);
                            return 1;
                        })
                        .then(argument("value", BoolArgumentType.bool()).executes(ctx -> {
                            boolean value = BoolArgumentType.getBool(ctx, "value");
                            ctx.getSource().getServer().getGameRules().set(GameRules.KEEP_INVENTORY, value);
                            ctx.getSource().sendSuccess(() -> Component.literal("Gamerule keep_inventory is now set to: " + value), true);
                            return 1;
                        }))));
    }
}
