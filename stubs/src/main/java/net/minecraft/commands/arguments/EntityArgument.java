/* Stand-in for Minecraft (written from the mod's callers): a player target: a name, a UUID or @s/@p/@r/@a. */
package net.minecraft.commands.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ThreadLocalRandom;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;

public class EntityArgument implements ArgumentType<EntityArgument.Selector> {
    public static final SimpleCommandExceptionType NO_PLAYERS_FOUND =
            new SimpleCommandExceptionType(new LiteralMessage("No player was found"));
    public static final SimpleCommandExceptionType ERROR_NOT_SINGLE_PLAYER =
            new SimpleCommandExceptionType(new LiteralMessage("Only one player is allowed, but the provided selector allows more than one"));
    private final boolean single;

    private EntityArgument(boolean single) { this.single = single; }

    public static EntityArgument player() { return new EntityArgument(true); }
    public static EntityArgument players() { return new EntityArgument(false); }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        List<ServerPlayer> found = context.getArgument(name, Selector.class).findPlayers(context.getSource());
        if (found.isEmpty()) throw NO_PLAYERS_FOUND.create();
        if (found.size() > 1) throw ERROR_NOT_SINGLE_PLAYER.create();
        return found.get(0);
    }

    public static Collection<ServerPlayer> getPlayers(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        List<ServerPlayer> found = context.getArgument(name, Selector.class).findPlayers(context.getSource());
        if (found.isEmpty()) throw NO_PLAYERS_FOUND.create();
        return found;
    }

    @Override
    public Selector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            char kind = reader.canRead() ? reader.read() : ' ';
            if ("spra".indexOf(kind) < 0 || reader.canRead() && reader.peek() != ' ') {
                reader.setCursor(start);
                throw CommandSyntaxException.create("Unknown selector type", reader);
            }
            if (single && kind == 'a') {
                reader.setCursor(start);
                throw ERROR_NOT_SINGLE_PLAYER.createWithContext(reader);
            }
            return new Selector(kind, null);
        }
        while (reader.canRead() && reader.peek() != ' ') reader.skip();
        String name = reader.getString().substring(start, reader.getCursor());
        if (name.isEmpty()) throw CommandSyntaxException.create("Invalid name or UUID", reader);
        return new Selector(' ', name);
    }

    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        List<String> candidates = new ArrayList<>(single ? List.of("@p", "@r", "@s") : List.of("@a", "@p", "@r", "@s"));
        if (context.getSource() instanceof SharedSuggestionProvider source) candidates.addAll(source.getOnlinePlayerNames());
        return SharedSuggestionProvider.suggest(candidates, builder);
    }

    /** A parsed target: kind is 's', 'p', 'r' or 'a' for a selector, or ' ' with a name or UUID. */
    public record Selector(char kind, String name) {
        /**
         * Resolves selectors for any source. Minecraft refuses selectors to sources that lack the
         * needed permission.
         */
        public List<ServerPlayer> findPlayers(CommandSourceStack source) {
            PlayerList list = source.getServer().getPlayerList();
            List<ServerPlayer> all = list.getPlayers();
            switch (kind) {
                case 's':
                    return source.getEntity() instanceof ServerPlayer p ? List.of(p) : List.of();
                case 'a':
                    return List.copyOf(all);
                case 'p':
                    return all.stream().min(Comparator.comparingDouble(p -> p.position().distanceToSqr(source.getPosition())))
                            .map(List::of).orElse(List.of());
                case 'r':
                    return all.isEmpty() ? List.of() : List.of(all.get(ThreadLocalRandom.current().nextInt(all.size())));
                default:
                    ServerPlayer p = list.getPlayerByName(name);
                    if (p == null) {
                        try {
                            p = list.getPlayer(UUID.fromString(name));
                        } catch (IllegalArgumentException ignored) {
                        }
                    }
                    return p == null ? List.of() : List.of(p);
            }
        }
    }
}
