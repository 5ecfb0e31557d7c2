/*
 * Owns every team in a map keyed by team id. It also keeps an index from each player to their
 * party or server team, and the set of players who have team chat on. Each change checks type and
 * rank first and throws TeamException before anything is changed. It then edits the Team's fields,
 * sets the dirty flag and notifies the optional listener. Personal teams are created on demand by
 * personalTeam and are where players land when they leave a party or lose it. toJson/fromJson save
 * teams and team chat; the index is rebuilt from ranks on load.
 */
package dev.meltevel.corerpg.quests.team;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import dev.meltevel.corerpg.quests.config.CoreConfig;
import dev.meltevel.corerpg.quests.util.TextUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/**
 * Keeps all teams: a personal team per player, at most one party per player, and server teams.
 */
public final class TeamManager {

    /**
     * Reacts to team changes.
     */
    public interface Listener {
        void onPlayerTeamChanged(UUID player, @Nullable Team from, Team to);

        void onTeamUpdated(Team team);

        void onStageChanged(Team team, String stage, boolean added);

        void onTeamDeleted(Team team);
    }

    /**
     * Personal teams share their player's UUID, so teams.get(playerUuid) finds that player's
     * personal team. Insertion order decides the order of find's scans and of saved teams.
     */
    private final Map<UUID, Team> teams = new LinkedHashMap<>();
    /**
     * player → party
     */
    private final Map<UUID, UUID> partyOf = new HashMap<>();
    /**
     * Players with team chat toggled on
     */
    private final Set<UUID> teamChat = new HashSet<>();

    private Listener listener;
    /**
     * Set by every change and reset by clearDirty; fromJson clears it because freshly loaded state
     * needs no save.
     */
    private boolean dirty;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void clearDirty() {
        dirty = false;
    }

    /**
     * Marks dirty and fires onTeamUpdated; most operations end here after firing their own
     * specific event.
     */
    private void changed(Team team) {
        dirty = true;
        if (listener != null) listener.onTeamUpdated(team);
    }

    // Lookup

    public Collection<Team> all() {
        return Collections.unmodifiableCollection(teams.values());
    }

    @Nullable
    public Team get(UUID id) {
        return teams.get(id);
    }

    /**
     * Resolves a team from its UUID, its short id or its name.
     */
    @Nullable
    public Team find(String query) {
        // The query is tried in order as a full UUID, then an 8-character short id, then a party
        // or server name, then a personal team name. A query that is not a UUID throws inside
        // UUID.fromString and falls through to the later checks.
        try {
            Team byUuid = teams.get(UUID.fromString(query));
            if (byUuid != null) return byUuid;
        } catch (IllegalArgumentException ignored) {
        }

        // Short ids are lowercase hex, so the query is lowercased first; if two teams share a
        // short id, the first in map order wins.
        String lower = query.toLowerCase(Locale.ROOT);
        for (Team team : teams.values()) {
            if (team.shortId().equals(lower)) return team;
        }
        for (Team team : teams.values()) {
            // Party and server names are compared after TextUtil.plain, while personal team names
            // are compared as stored.
            if (team.type() != TeamType.PLAYER && TextUtil.plain(team.name()).equalsIgnoreCase(query)) return team;
        }
        for (Team team : teams.values()) {
            if (team.type() == TeamType.PLAYER && team.name().equalsIgnoreCase(query)) return team;
        }
        return null;
    }

    public Team personalTeam(UUID player, String name) {
        // The personal team is created on first use, with the player as owner and only member.
        Team team = teams.get(player);
        if (team == null) {
            team = new Team(player, TeamType.PLAYER, name, player);
            team.ranks.put(player, TeamRank.OWNER);
            team.playerNames.put(player, name);
            teams.put(player, team);
            dirty = true;
        } else if (!name.equals(team.playerNames.get(player)) && !name.isEmpty()) {
            team.playerNames.put(player, name);
            team.name = name;
            dirty = true;
        }
        return team;
    }

    /**
     * The player's party if they are in one, their own player team otherwise.
     */
    public Team activeTeam(UUID player, String name) {
        // A stale entry, where the team is gone or the player is no longer a member, is dropped
        // and the personal team returned, so this call also repairs the index.
        UUID partyId = partyOf.get(player);
        if (partyId != null) {
            Team party = teams.get(partyId);
            if (party != null && party.isMember(player)) {
                // Refreshes the cached name on every lookup unless the name is empty.
                if (!name.isEmpty()) party.playerNames.put(player, name);
                return party;
            }
            partyOf.remove(player);
        }
        return personalTeam(player, name);
    }

    @Nullable
    public Team partyOf(UUID player) {
        UUID id = partyOf.get(player);
        return id == null ? null : teams.get(id);
    }

    /**
     * All non-personal teams the player was invited to
     */
    public List<Team> invitesFor(UUID player) {
        List<Team> list = new ArrayList<>();
        for (Team team : teams.values()) {
            if (team.type() != TeamType.PLAYER && team.rank(player) == TeamRank.INVITED) list.add(team);
        }
        return list;
    }

    // Team chat

    public boolean isTeamChat(UUID player) {
        return teamChat.contains(player);
    }

    /**
     * @return {@code true} if team chat is now active
     */
    public boolean toggleTeamChat(UUID player) {
        dirty = true;
        // Set.add returns false if the player is already present, so a second call removes them
        // and reports chat as off.
        if (teamChat.add(player)) return true;
        teamChat.remove(player);
        return false;
    }

    // Party lifecycle

    public Team createParty(UUID player, String playerName, String name) throws TeamException {
        if (!CoreConfig.SERVER.partiesEnabled.get()) throw new TeamException("corerpg_quests.team.error.parties_disabled");
        if (partyOf(player) != null) throw new TeamException("corerpg_quests.team.error.already_in_party");

        // Length is checked after trimming and must be 3 to 32 characters; for example, "  ab  "
        // trims to "ab" and is rejected.
        String cleanName = name.trim();
        if (cleanName.length() < 3 || cleanName.length() > 32) {
            throw new TeamException("corerpg_quests.team.error.name_length");
        }
        // Names must be unique, ignoring case, among parties and server teams; personal team names
        // are not checked.
        for (Team team : teams.values()) {
            if (team.type() != TeamType.PLAYER && team.name().equalsIgnoreCase(cleanName)) {
                throw new TeamException("corerpg_quests.team.error.name_taken", cleanName);
            }
        }

        // Resolved before the new party is indexed, so the listener gets the team the player is
        // leaving, normally their personal team.
        Team from = activeTeam(player, playerName);
        Team party = new Team(UUID.randomUUID(), TeamType.PARTY, cleanName, player);
        party.ranks.put(player, TeamRank.OWNER);
        party.playerNames.put(player, playerName);
        teams.put(party.id(), party);
        partyOf.put(player, party.id());
        dirty = true;
        if (listener != null) listener.onPlayerTeamChanged(player, from, party);
        changed(party);
        return party;
    }

    public void invite(Team team, UUID actor, UUID target, String targetName) throws TeamException {
        requireParty(team);
        requireOfficer(team, actor);
        if (team.isMember(target)) throw new TeamException("corerpg_quests.team.error.already_member", targetName);
        if (partyOf(target) != null) throw new TeamException("corerpg_quests.team.error.target_in_party", targetName);

        // The invite is stored as an INVITED rank, which replaces an ALLY entry for the same
        // player.
        team.ranks.put(target, TeamRank.INVITED);
        team.playerNames.put(target, targetName);
        changed(team);
    }

    public void cancelInvite(Team team, UUID actor, UUID target) throws TeamException {
        requireOfficer(team, actor);
        // Does nothing, with no error and no update event, if the target is not currently invited.
        if (team.rank(target) == TeamRank.INVITED) {
            team.ranks.remove(target);
            changed(team);
        }
    }

    public void join(Team team, UUID player, String playerName) throws TeamException {
        requireParty(team);
        if (team.isMember(player)) throw new TeamException("corerpg_quests.team.error.already_member", playerName);
        if (partyOf(player) != null) throw new TeamException("corerpg_quests.team.error.already_in_party");
        // An invite is required unless the party is free to join.
        if (team.rank(player) != TeamRank.INVITED && !team.freeToJoin) {
            throw new TeamException("corerpg_quests.team.error.not_invited");
        }

        int max = CoreConfig.SERVER.maxPartySize.get();
        // A maximum of 0 or less disables the cap. With a maximum of 4 and 4 members, a fifth
        // player is rejected. Invited players do not count.
        if (max > 0 && team.members().size() >= max) throw new TeamException("corerpg_quests.team.error.party_full", max);

        Team from = activeTeam(player, playerName);
        // Replaces the INVITED entry, so joining uses up the invite.
        team.ranks.put(player, TeamRank.MEMBER);
        team.playerNames.put(player, playerName);
        partyOf.put(player, team.id());
        dirty = true;
        if (listener != null) listener.onPlayerTeamChanged(player, from, team);
        changed(team);
    }

    public void decline(Team team, UUID player) {
        if (team.rank(player) == TeamRank.INVITED) {
            team.ranks.remove(player);
            changed(team);
        }
    }

    public void leave(UUID player, String playerName) throws TeamException {
        Team party = partyOf(player);
        if (party == null) throw new TeamException("corerpg_quests.team.error.not_in_party");
        // The owner may leave only when no one else is a member; the party is then empty and is
        // deleted below.
        if (party.owner().equals(player) && party.members().size() > 1) {
            throw new TeamException("corerpg_quests.team.error.owner_cant_leave");
        }
        removeMember(party, player, playerName);
        if (party.members().isEmpty()) delete(party);
    }

    public void kick(Team team, UUID actor, UUID target) throws TeamException {
        requireParty(team);
        requireOfficer(team, actor);
        if (!team.isMember(target)) throw new TeamException("corerpg_quests.team.error.not_member", team.playerName(target));
        if (team.owner().equals(target)) throw new TeamException("corerpg_quests.team.error.cant_kick_owner");
        // Officers may kick plain members only; kicking another officer needs the owner.
        if (team.rank(target).isOfficerOrAbove() && !team.owner().equals(actor)) {
            throw new TeamException("corerpg_quests.team.error.not_owner");
        }
        removeMember(team, target, team.playerName(target));
    }

    /**
     * Clears the player's rank, index entry and team chat, then makes sure their personal team
     * exists so the listener is told where they landed. Their name entry stays in the team.
     */
    private void removeMember(Team team, UUID player, String playerName) {
        team.ranks.remove(player);
        partyOf.remove(player);
        teamChat.remove(player);
        dirty = true;
        Team personal = personalTeam(player, playerName);
        if (listener != null) listener.onPlayerTeamChanged(player, team, personal);
        changed(team);
    }

    public void promote(Team team, UUID actor, UUID target) throws TeamException {
        requireOwner(team, actor);
        // Only a MEMBER can be promoted; officers, invitees and outsiders are rejected.
        if (team.rank(target) != TeamRank.MEMBER) throw new TeamException("corerpg_quests.team.error.not_member", team.playerName(target));
        team.ranks.put(target, TeamRank.OFFICER);
        changed(team);
    }

    public void demote(Team team, UUID actor, UUID target) throws TeamException {
        requireOwner(team, actor);
        if (team.rank(target) != TeamRank.OFFICER) throw new TeamException("corerpg_quests.team.error.not_officer", team.playerName(target));
        team.ranks.put(target, TeamRank.MEMBER);
        changed(team);
    }

    public void transferOwnership(Team team, UUID actor, UUID target) throws TeamException {
        requireParty(team);
        requireOwner(team, actor);
        // The target must be a current member other than the owner. The old owner becomes OFFICER,
        // so the team still has exactly one OWNER rank.
        if (!team.isMember(target) || target.equals(actor)) {
            throw new TeamException("corerpg_quests.team.error.not_member", team.playerName(target));
        }
        team.ranks.put(actor, TeamRank.OFFICER);
        team.ranks.put(target, TeamRank.OWNER);
        team.owner = target;
        changed(team);
    }

    public void disband(Team team, UUID actor) throws TeamException {
        requireParty(team);
        requireOwner(team, actor);
        // members() is a copy, so the loop is unaffected by index changes; the team keeps its
        // ranks, and the listener receives it again in onTeamDeleted.
        for (UUID member : team.members()) {
            partyOf.remove(member);
            teamChat.remove(member);
            Team personal = personalTeam(member, team.playerName(member));
            if (listener != null) listener.onPlayerTeamChanged(member, team, personal);
        }
        delete(team);
    }

    private void delete(Team team) {
        teams.remove(team.id());
        dirty = true;
        if (listener != null) listener.onTeamDeleted(team);
    }

    public void setAlly(Team team, UUID actor, UUID target, String targetName, boolean ally) throws TeamException {
        // Works for any team type where the actor is an officer. Clearing removes only an ALLY
        // entry, so it leaves invites alone. An update fires even when nothing changed.
        requireOfficer(team, actor);
        if (team.isMember(target)) throw new TeamException("corerpg_quests.team.error.already_member", targetName);
        if (ally) {
            team.ranks.put(target, TeamRank.ALLY);
            team.playerNames.put(target, targetName);
        } else if (team.rank(target) == TeamRank.ALLY) {
            team.ranks.remove(target);
        }
        changed(team);
    }

    // Settings

    public void setName(Team team, UUID actor, String name) throws TeamException {
        requireParty(team);
        requireOfficer(team, actor);
        String clean = name.trim();
        // Uses the same trimmed 3 to 32 character rule as createParty.
        if (clean.length() < 3 || clean.length() > 32) throw new TeamException("corerpg_quests.team.error.name_length");
        // Unique among the other parties and server teams, as in createParty.
        for (Team other : teams.values()) {
            if (other != team && other.type() != TeamType.PLAYER && other.name().equalsIgnoreCase(clean)) {
                throw new TeamException("corerpg_quests.team.error.name_taken", clean);
            }
        }
        team.name = clean;
        changed(team);
    }

    public void setDescription(Team team, UUID actor, String description) throws TeamException {
        requireOfficer(team, actor);
        // A longer description is cut to its first 200 characters rather than rejected.
        team.description = description.length() > 200 ? description.substring(0, 200) : description;
        changed(team);
    }

    public void setColor(Team team, UUID actor, int color) throws TeamException {
        requireOfficer(team, actor);
        // Masked to 24-bit RGB; for example, 0xFF00FF00 is stored as 0x00FF00.
        team.color = color & 0xFFFFFF;
        changed(team);
    }

    public void setFreeToJoin(Team team, UUID actor, boolean free) throws TeamException {
        requireParty(team);
        requireOfficer(team, actor);
        team.freeToJoin = free;
        changed(team);
    }

    // Admin

    /**
     * Creates a server team without members; the name must be unique among server teams.
     */
    public Team createServerTeam(String name) throws TeamException {
        // Checks only other server teams for the name, ignoring case.
        for (Team team : teams.values()) {
            if (team.type() == TeamType.SERVER && team.name().equalsIgnoreCase(name)) {
                throw new TeamException("corerpg_quests.team.error.name_taken", name);
            }
        }
        UUID id = UUID.randomUUID();
        // The owner is the team's own id rather than a player, and the team starts with no ranks.
        Team team = new Team(id, TeamType.SERVER, name, id);
        teams.put(id, team);
        changed(team);
        return team;
    }

    public void deleteServerTeam(Team team) throws TeamException {
        if (team.type() != TeamType.SERVER) throw new TeamException("corerpg_quests.team.error.not_server_team");
        // Each member falls back to their personal team before the server team is removed.
        for (UUID member : team.members()) {
            partyOf.remove(member);
            if (listener != null) listener.onPlayerTeamChanged(member, team, personalTeam(member, team.playerName(member)));
        }
        delete(team);
    }

    public void forceJoin(Team team, UUID player, String playerName) throws TeamException {
        // An admin path that skips invites, the size cap and rank checks, and that also accepts
        // server teams.
        if (team.type() == TeamType.PLAYER) throw new TeamException("corerpg_quests.team.error.not_party");
        Team from = activeTeam(player, playerName);

        Team oldParty = partyOf(player);
        // When leaving a different team, an emptied party is deleted but a server team stays even
        // when empty. If the player owned the old team, its first remaining member in map order
        // becomes owner.
        if (oldParty != null && oldParty != team) {
            oldParty.ranks.remove(player);
            if (oldParty.members().isEmpty() && oldParty.type() == TeamType.PARTY) {
                delete(oldParty);
            } else {
                if (oldParty.owner().equals(player) && !oldParty.members().isEmpty()) {
                    UUID heir = oldParty.members().getFirst();
                    oldParty.owner = heir;
                    oldParty.ranks.put(heir, TeamRank.OWNER);
                }
                changed(oldParty);
            }
        }

        // The first player into an empty party becomes its OWNER; later joiners, and everyone
        // joining a server team, get MEMBER.
        // A player already in the team keeps their rank.
        if (!team.isMember(player))
            team.ranks.put(player, team.members().isEmpty() && team.type() == TeamType.PARTY ? TeamRank.OWNER : TeamRank.MEMBER);
        team.playerNames.put(player, playerName);
        partyOf.put(player, team.id());
        dirty = true;
        // No team-change event when the player is already in this team.
        if (listener != null && from != team) listener.onPlayerTeamChanged(player, from, team);
        changed(team);
    }

    // Stages

    /**
     * Adds a stage to the team.
     *
     * @return {@code false} if the team already had the stage
     */
    public boolean addStage(Team team, String stage) {
        // A duplicate add returns false with no event; otherwise the stage event fires before the
        // general update.
        if (!team.stages.add(stage)) return false;
        dirty = true;
        if (listener != null) listener.onStageChanged(team, stage, true);
        changed(team);
        return true;
    }

    public boolean removeStage(Team team, String stage) {
        // Removing a stage the team lacks returns false and fires nothing.
        if (!team.stages.remove(stage)) return false;
        dirty = true;
        if (listener != null) listener.onStageChanged(team, stage, false);
        changed(team);
        return true;
    }

    // Helpers

    private static void requireParty(Team team) throws TeamException {
        // Personal and server teams fail this check, so only party operations pass.
        if (team.type() != TeamType.PARTY) throw new TeamException("corerpg_quests.team.error.not_party");
    }

    private static void requireOfficer(Team team, UUID actor) throws TeamException {
        // Only OFFICER or OWNER rank passes; allies, invitees and plain members are rejected.
        if (!team.rank(actor).isOfficerOrAbove()) throw new TeamException("corerpg_quests.team.error.not_officer_self");
    }

    private static void requireOwner(Team team, UUID actor) throws TeamException {
        // Checks the owner field, not the rank map.
        if (!team.owner().equals(actor)) throw new TeamException("corerpg_quests.team.error.not_owner");
    }

    // JSON

    public JsonObject toJson() {
        JsonObject json = new JsonObject();

        JsonArray array = new JsonArray();
        // Each team is written by Team.toJson; the player index is not saved because fromJson
        // rebuilds it.
        teams.values().forEach(team -> array.add(team.toJson()));
        json.add("teams", array);

        JsonArray chat = new JsonArray();
        teamChat.forEach(uuid -> chat.add(uuid.toString()));
        json.add("team_chat", chat);

        return json;
    }

    public void fromJson(JsonObject json) {
        // Loading replaces all state instead of merging with it.
        teams.clear();
        partyOf.clear();
        teamChat.clear();

        if (json.has("teams")) {
            json.getAsJsonArray("teams").forEach(e -> {
                Team team = Team.fromJson(e.getAsJsonObject());
                teams.put(team.id(), team);
            });
        }
        // Rebuilds the index from the member ranks of parties and server teams; personal teams are
        // skipped because they are never indexed.
        for (Team team : teams.values()) {
            if (team.type() == TeamType.PLAYER) continue;
            for (UUID member : team.members()) partyOf.put(member, team.id());
        }
        if (json.has("team_chat")) {
            json.getAsJsonArray("team_chat").forEach(e -> teamChat.add(UUID.fromString(e.getAsString())));
        }
        dirty = false;
    }
}
