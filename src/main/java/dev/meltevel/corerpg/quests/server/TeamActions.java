/*
 * Carries out a team request from one online player: the action string picks a branch and the
 * single free-text argument is read as a name, UUID, team id, colour or flag, depending on the
 * branch. Most branches first find the team they act on, either the caller's party via
 * requireParty, their active team or a team found by id. They then turn the argument into a player
 * UUID if needed, call the matching TeamManager operation and announce the result through tell.
 * Every refusal or unreadable argument ends as a TeamException holding a translation key and the
 * offending text. Invites carry clickable buttons that send the team's id back as a later accept
 * or decline.
 */
package dev.meltevel.corerpg.quests.server;

import dev.meltevel.corerpg.quests.team.Team;
import dev.meltevel.corerpg.quests.team.TeamException;
import dev.meltevel.corerpg.quests.team.TeamManager;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.NameAndId;

/**
 * Server-side executor for team actions requested by a player. Failures are thrown as a
 * {@link TeamException} carrying a translation key.
 */
public final class TeamActions {
    private TeamActions() {}

    /**
     * The caller's UUID and profile name are read once and passed on to the manager calls that
     * record or check the caller. Chat announcements follow the manager call in each branch, so
     * they are sent only if that call did not throw.
     */
    public static void run(ServerQuests sq, ServerPlayer player, String action, String arg)
            throws TeamException {
        TeamManager teams = sq.teams();
        UUID self = player.getUUID();
        String selfName = player.getGameProfile().name();

        switch (action) {
            // -------- lifecycle
            case "create" -> {
                Team party = teams.createParty(self, selfName, arg);
                player.sendSystemMessage(Component.translatable("corerpg_quests.team.created", party.displayName())
                        .withStyle(ChatFormatting.GREEN));
            }
            case "invite" -> {
                Team party = requireParty(teams, self);
                // Only players currently online can be invited, found by name through the server's
                // player list; anyone else ends as player_not_found.
                ServerPlayer target = sq.server().getPlayerList().getPlayerByName(arg);
                if (target == null) throw new TeamException("corerpg_quests.team.error.player_not_found", arg);
                teams.invite(party, self, target.getUUID(), target.getGameProfile().name());
                // The target is not yet in the party, so besides the broadcast to current members
                // they get their own message with the accept and decline buttons.
                tell(sq, party, Component.translatable("corerpg_quests.team.invite_sent", target.getDisplayName()));
                target.sendSystemMessage(inviteMessage(party, player));
            }
            case "cancel_invite" -> {
                Team party = requireParty(teams, self);
                // Unlike kick or promote, this branch takes only a UUID string; a name is rejected
                // as player_not_found by uuid().
                teams.cancelInvite(party, self, uuid(arg));
            }
            // accept and join share one path; the argument is the team identifier given to find,
            // such as the id the invite buttons put in their commands. Whether an invite or open
            // membership is required is left to TeamManager.join.
            case "accept", "join" -> {
                Team team = teams.find(arg);
                if (team == null) throw new TeamException("corerpg_quests.team.error.team_not_found", arg);
                teams.join(team, self, selfName);
                tell(sq, team, Component.translatable("corerpg_quests.team.joined", player.getDisplayName(), team.displayName()));
            }
            case "decline" -> {
                Team team = teams.find(arg);
                // Declining an unknown team is silently ignored, whereas accept or join on an
                // unknown team throws team_not_found.
                if (team != null) {
                    teams.decline(team, self);
                    tell(sq, team, Component.translatable("corerpg_quests.team.declined", player.getDisplayName()));
                }
            }
            case "leave" -> {
                Team party = requireParty(teams, self);
                // The party is looked up before leave is called so the broadcast can still use it
                // afterwards, and the leaver also gets a personal confirmation line.
                teams.leave(self, selfName);
                tell(sq, party, Component.translatable("corerpg_quests.team.left", player.getDisplayName(), party.displayName()));
                player.sendSystemMessage(Component.translatable("corerpg_quests.team.you_left", party.displayName()));
            }
            case "kick" -> {
                Team party = requireParty(teams, self);
                UUID target = resolve(sq, party, arg);
                // The target's name is read before kick changes the membership, so the
                // announcement uses the name the team held for them.
                String name = party.playerName(target);
                teams.kick(party, self, target);
                tell(sq, party, Component.translatable("corerpg_quests.team.kicked", name));
                // The kicked player is told only if they are online right now; offline players get
                // no message.
                ServerPlayer kicked = sq.server().getPlayerList().getPlayer(target);
                if (kicked != null)
                    kicked.sendSystemMessage(Component.translatable("corerpg_quests.team.you_were_kicked", party.displayName())
                            .withStyle(ChatFormatting.RED));
            }

            // -------- hierarchy
            case "promote" -> {
                Team party = requireParty(teams, self);
                UUID target = resolve(sq, party, arg);
                teams.promote(party, self, target);
                tell(sq, party, Component.translatable("corerpg_quests.team.promoted", party.playerName(target)));
            }
            case "demote" -> {
                Team party = requireParty(teams, self);
                UUID target = resolve(sq, party, arg);
                teams.demote(party, self, target);
                tell(sq, party, Component.translatable("corerpg_quests.team.demoted", party.playerName(target)));
            }
            case "transfer" -> {
                Team party = requireParty(teams, self);
                UUID target = resolve(sq, party, arg);
                teams.transferOwnership(party, self, target);
                tell(sq, party, Component.translatable("corerpg_quests.team.transferred", party.playerName(target)));
            }

            // -------- allies
            case "ally_add" -> {
                // The ally branches use activeTeam rather than requireParty, so they never throw
                // not_in_party.
                Team team = teams.activeTeam(self, selfName);
                // ally_add looks the name up through profile, so an offline player known to the
                // server's name cache can be added as well as an online one.
                var profile = profile(sq.server(), arg);
                teams.setAlly(team, self, profile.id(), profile.name(), true);
                tell(sq, team, Component.translatable("corerpg_quests.team.ally_added", profile.name()));
            }
            case "ally_remove" -> {
                Team team = teams.activeTeam(self, selfName);
                UUID target = resolve(sq, team, arg);
                teams.setAlly(team, self, target, team.playerName(target), false);
                tell(sq, team, Component.translatable("corerpg_quests.team.ally_removed", team.playerName(target)));
            }

            // -------- settings
            case "disband" -> {
                Team party = requireParty(teams, self);
                teams.disband(party, self);
                // The notice goes out only once disband succeeded; the disbanded team keeps its
                // ranks, so its members are still reached.
                tell(sq, party, Component.translatable("corerpg_quests.team.disbanded", party.displayName())
                        .withStyle(ChatFormatting.RED));
            }
            case "set_name" -> teams.setName(requireParty(teams, self), self, arg);
            case "set_description" -> teams.setDescription(teams.activeTeam(self, selfName), self, arg);
            case "set_color" -> {
                try {
                    // A leading '#' is optional and the rest is read as unsigned hex, so "#FF8800"
                    // and "ff8800" both give 0xFF8800 (16746496). Up to eight hex digits fit; more
                    // digits or any non-hex character raise NumberFormatException, reported as
                    // bad_color with the original text.
                    String hex = arg.startsWith("#") ? arg.substring(1) : arg;
                    teams.setColor(teams.activeTeam(self, selfName), self, Integer.parseUnsignedInt(hex, 16));
                } catch (NumberFormatException e) {
                    throw new TeamException("corerpg_quests.team.error.bad_color", arg);
                }
            }
            // Boolean.parseBoolean never throws: only "true" in any letter case turns the setting
            // on, and any other text turns it off.
            case "set_free_to_join" -> teams.setFreeToJoin(requireParty(teams, self), self, Boolean.parseBoolean(arg));
            case "toggle_chat" -> {
                // The returned party is discarded; the call is there so a player without a party
                // gets not_in_party before the chat toggle changes.
                requireParty(teams, self);
                boolean on = teams.toggleTeamChat(self);
                player.sendSystemMessage(Component.translatable(on
                        ? "corerpg_quests.team.chat_on" : "corerpg_quests.team.chat_off"));
                // sendState runs after the toggle so the state sent to the player includes the new
                // chat setting.
                sq.sendState(player);
            }
            default -> throw new TeamException("corerpg_quests.team.error.unknown_action", action);
        }
    }

    /**
     * Turns a missing party (null from partyOf) into a not_in_party error, so callers can rely on
     * a non-null result.
     */
    private static Team requireParty(TeamManager teams, UUID player) throws TeamException {
        Team party = teams.partyOf(player);
        if (party == null) throw new TeamException("corerpg_quests.team.error.not_in_party");
        return party;
    }

    /**
     * Text that is not a valid UUID is reported as player_not_found with the raw text.
     */
    private static UUID uuid(String s) throws TeamException {
        try {
            return UUID.fromString(s);
        } catch (IllegalArgumentException e) {
            throw new TeamException("corerpg_quests.team.error.player_not_found", s);
        }
    }

    /** Accepts a UUID, the name of a team member, or the name of an online player. */
    private static UUID resolve(ServerQuests sq, Team team, String arg) throws TeamException {
        // Tried in order: a UUID string is returned at once, even if that player is not in the
        // team; then the team's rank holders by name; then online players.
        try {
            return UUID.fromString(arg);
        } catch (IllegalArgumentException ignored) {
        }
        // The member match ignores case, so "steve" finds a member recorded as "Steve".
        for (UUID id : team.ranks().keySet())
            if (team.playerName(id).equalsIgnoreCase(arg)) return id;
        ServerPlayer online = sq.server().getPlayerList().getPlayerByName(arg);
        if (online != null) return online.getUUID();
        throw new TeamException("corerpg_quests.team.error.player_not_found", arg);
    }

    /**
     * An online player is taken first, with the name from their profile; otherwise the server's
     * name-to-id cache is asked, and a name found in neither throws player_not_found.
     */
    private static NameAndId profile(MinecraftServer server, String name) throws TeamException {
        ServerPlayer online = server.getPlayerList().getPlayerByName(name);
        if (online != null) return new NameAndId(online.getUUID(), online.getGameProfile().name());
        Optional<NameAndId> cached = server.services().nameToIdCache().get(name);
        return cached.orElseThrow(() -> new TeamException("corerpg_quests.team.error.player_not_found", name));
    }

    /** Sends a line from {@code team} to everyone currently in it. */
    public static void tell(ServerQuests sq, Team team, Component message) {
        // Builds "[<team name>] <message>" with dark-gray brackets. The message is copied before
        // styling so the caller's component is left unchanged, and it is turned gray only if it
        // has no colour of its own, so the red disband and kick notices stay red.
        MutableComponent line = Component.literal("[").withStyle(ChatFormatting.DARK_GRAY)
                .append(team.displayName())
                .append(Component.literal("] ").withStyle(ChatFormatting.DARK_GRAY))
                .append(message.copy().withStyle(s -> s.getColor() == null
                        ? s.withColor(ChatFormatting.GRAY) : s));
        // Only members currently online receive the line; nothing is stored for offline members.
        for (ServerPlayer member : team.onlineMembers(sq.server()))
            member.sendSystemMessage(line);
    }

    /**
     * Both buttons send a /team command with party.id() as the argument; only accept has a hover
     * tooltip. The buttons follow the invitation text, each after a single space.
     */
    private static Component inviteMessage(Team party, ServerPlayer from) {
        MutableComponent accept = Component.translatable("corerpg_quests.team.accept")
                .withStyle(s -> s.withColor(ChatFormatting.GREEN).withBold(true)
                        .withClickEvent(new ClickEvent.RunCommand("/team accept " + party.id()))
                        .withHoverEvent(new HoverEvent.ShowText(
                                Component.translatable("corerpg_quests.team.accept.hover"))));
        MutableComponent decline = Component.translatable("corerpg_quests.team.decline")
                .withStyle(s -> s.withColor(ChatFormatting.RED).withBold(true)
                        .withClickEvent(new ClickEvent.RunCommand("/team decline " + party.id())));
        return Component.translatable("corerpg_quests.team.invited", from.getDisplayName(), party.displayName())
                .append(" ").append(accept).append(" ").append(decline);
    }
}
