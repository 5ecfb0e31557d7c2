/*
 * Runs each team action the way the team screen sends it. The act helper calls the packet handler
 * as the named player, runs one tick and returns the printed lines, and has looks for expected
 * substrings in that output. Players join on first use through player and stay online for the rest
 * of the run, so teams formed in one test remain on the server; each test uses its own player
 * names. The refusal test changes the server config and puts it back in a finally block.
 */
package dev.meltevel.corerpg.quests.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import dev.meltevel.corerpg.quests.StandInGame;
import dev.meltevel.corerpg.quests.config.CoreConfig;
import dev.meltevel.corerpg.quests.network.Payloads;
import dev.meltevel.corerpg.quests.team.Team;
import dev.meltevel.corerpg.quests.team.TeamManager;
import dev.meltevel.corerpg.quests.team.TeamRank;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Team actions on Fabric: each comes as the team_action payload from the player's client to the
 * receiver the mod registers (ServerPacketHandler.teamAction), which runs TeamActions; what the
 * players are told is read from the run's output. Each test has its own players.
 */
class TeamActionsTest {

    @BeforeAll
    static void start() {
        StandInGame.start();
    }

    private static TeamManager teams() {
        return ServerQuests.getOrNull().teams();
    }

    /** The player, joining first if not online. */
    private static ServerPlayer player(String name) {
        // A player joins only if not already online, so repeated calls reuse the same player. The
        // settings test relies on this to bring Hal in through act alone.
        if (StandInGame.server().getPlayerList().getPlayerByName(name) == null) StandInGame.run("join " + name);
        return StandInGame.server().getPlayerList().getPlayerByName(name);
    }

    private static void online(String... names) {
        for (String name : names) player(name);
    }

    private static UUID id(String name) {
        return player(name).getUUID();
    }

    /** The payload as the team screen sends it; returns what the run printed on the next tick. */
    private static String act(String name, String action, String arg) {
        // The handler runs when called, and its messages show up in the output of the tick that
        // follows.
        ServerPacketHandler.teamAction(new Payloads.TeamAction(action, arg), player(name));
        return String.join("\n", StandInGame.run("tick"));
    }

    /**
     * Checks each expected line as a substring of the output, and puts the full output in the
     * failure message.
     */
    private static void has(String out, String... lines) {
        for (String line : lines) assertTrue(out.contains(line), "missing '" + line + "' in\n" + out);
    }

    @Test
    void membershipActionsAndInviteButtons() {
        online("Ann", "Ben", "Cid");
        has(act("Ann", "create", "Pack"), "[Ann] Created party Pack");
        Team pack = teams().partyOf(id("Ann"));
        // The invite reaches Ben as a chat line with Accept and Decline buttons; clicking them
        // runs /team accept or /team decline with the team id.
        has(act("Ann", "invite", "Ben"), "[Ben] Ann invited you to Pack [Accept] [Decline]");
        has(String.join("\n", StandInGame.run("as Ben", "chatclick [Accept]")),
                "/team accept " + pack.id(), "[Ann] [Pack] Ben joined Pack");
        assertEquals(pack, teams().partyOf(id("Ben")));
        act("Ann", "invite", "Cid");
        has(String.join("\n", StandInGame.run("as Cid", "chatclick [Decline]")),
                "/team decline " + pack.id(), "[Ann] [Pack] Cid declined the invite");
        // A declined invite leaves Cid with no rank, and so does an invite cancelled by his UUID.
        assertEquals(TeamRank.NONE, pack.rank(id("Cid")));
        act("Ann", "invite", "Cid");
        act("Ann", "cancel_invite", id("Cid").toString());
        assertEquals(TeamRank.NONE, pack.rank(id("Cid")));
        act("Ann", "set_free_to_join", "true");
        // With free to join on, Cid joins without an invite.
        has(act("Cid", "join", pack.id().toString()), "[Ann] [Pack] Cid joined Pack");
        has(act("Ann", "kick", id("Cid").toString()), "[Cid] You were kicked from Pack", "[Ben] [Pack] Cid was kicked");
        assertNull(teams().partyOf(id("Cid")));
        has(act("Ben", "leave", ""), "[Ben] You left Pack", "[Ann] [Pack] Ben left Pack");
        has(act("Ann", "disband", ""), "[Ann] [Pack] Pack was disbanded");
        // A disbanded team can no longer be found by its id, and its owner is in no party.
        assertNull(teams().find(pack.id().toString()));
        assertNull(teams().partyOf(id("Ann")));
    }

    @Test
    void rankActions() {
        online("Dan", "Eve");
        act("Dan", "create", "Ranks");
        Team team = teams().partyOf(id("Dan"));
        act("Dan", "invite", "Eve");
        act("Eve", "accept", team.id().toString());
        has(act("Dan", "promote", id("Eve").toString()), "[Eve] [Ranks] Eve was promoted");
        assertEquals(TeamRank.OFFICER, team.rank(id("Eve")));
        // The demote target is given as the name "eve" in lower case rather than a UUID, and it
        // still finds Eve.
        has(act("Dan", "demote", "eve"), "[Eve] [Ranks] Eve was demoted");
        assertEquals(TeamRank.MEMBER, team.rank(id("Eve")));
        // After the transfer, Eve is the owner and Dan drops to officer.
        has(act("Dan", "transfer", id("Eve").toString()), "[Dan] [Ranks] Eve is now the owner");
        assertEquals(id("Eve"), team.owner());
        assertEquals(TeamRank.OFFICER, team.rank(id("Dan")));
    }

    @Test
    void allyActions() {
        online("Fay", "Gus");
        act("Fay", "create", "Friends");
        Team team = teams().partyOf(id("Fay"));
        // An ally is added by name and removed by UUID. The ally rank sits on the team, while Gus
        // does not become a member.
        has(act("Fay", "ally_add", "Gus"), "[Fay] [Friends] Gus is now an ally");
        assertEquals(TeamRank.ALLY, team.rank(id("Gus")));
        has(act("Fay", "ally_remove", id("Gus").toString()), "[Fay] [Friends] Gus is no longer an ally");
        assertEquals(TeamRank.NONE, team.rank(id("Gus")));
    }

    @Test
    void settingsActionsAndChatToggleAreSaved() {
        act("Hal", "create", "Settle");
        Team team = teams().partyOf(id("Hal"));
        act("Hal", "set_name", "Settlers");
        act("Hal", "set_description", "We build");
        act("Hal", "set_color", "4C7FD6");
        act("Hal", "set_free_to_join", "true");
        assertEquals("Settlers", team.name());
        assertEquals("We build", team.description());
        // The colour is given as six hex digits without a # and stored as the integer 0x4C7FD6.
        assertEquals(0x4C7FD6, team.color());
        assertTrue(team.freeToJoin());
        // The dirty flag is cleared first, so the check below sees only the mark left by the chat
        // toggle.
        teams().clearDirty();
        has(act("Hal", "toggle_chat", ""), "[Hal] Team chat on");
        assertTrue(teams().isTeamChat(id("Hal")));
        assertTrue(teams().isDirty(), "the chat setting must be saved at the next stop");
        teams().clearDirty();
        has(act("Hal", "toggle_chat", ""), "[Hal] Team chat off");
        assertTrue(teams().isDirty());
    }

    @Test
    void teamChatGoesToOnlineTeamMembersOnly() {
        online("Ivy", "Jon", "Kim");
        act("Ivy", "create", "Talk");
        Team team = teams().partyOf(id("Ivy"));
        act("Ivy", "invite", "Jon");
        act("Jon", "accept", team.id().toString());
        act("Ivy", "toggle_chat", "");
        // With team chat on, Ivy's line goes, with the team prefix, to online members only,
        // herself included; Kim is not in the team and gets nothing.
        String out = String.join("\n", StandInGame.run("as Ivy", "say meet at spawn"));
        has(out, "[Jon] [Talk] Ivy: meet at spawn", "[Ivy] [Talk] Ivy: meet at spawn");
        assertFalse(out.contains("[Kim]"), out);
        // Jon has chat off: his line is ordinary chat, seen by everyone
        has(String.join("\n", StandInGame.run("as Jon", "say hello")), "[Kim] <Jon> hello");
    }

    @Test
    void refusalsReachThePlayer() {
        online("Lea", "Max", "Ned");
        // A snapshot of the server config is taken with toJson; the deep copy is the one edited
        // and applied with fromJson.
        JsonObject config = CoreConfig.SERVER.spec.toJson();
        JsonObject changed = config.deepCopy();
        changed.getAsJsonObject("teams").addProperty("parties_enabled", false);
        CoreConfig.SERVER.spec.fromJson(changed);
        has(act("Lea", "create", "Nope"), "[Lea] Parties are disabled");
        changed.getAsJsonObject("teams").addProperty("parties_enabled", true);
        // A size limit of 2 means Lea and Max fill the party, so Ned's accept later fails.
        changed.getAsJsonObject("teams").addProperty("max_party_size", 2);
        CoreConfig.SERVER.spec.fromJson(changed);
        try {
            // The name "ab" has 2 characters, below the minimum of 3.
            has(act("Lea", "create", "ab"), "[Lea] Team names must be 3 to 32 characters");
            act("Lea", "create", "Full House");
            Team team = teams().partyOf(id("Lea"));
            // Names are compared without regard to case, so "full house" clashes with "Full
            // House", and "LONERS" with "Loners" further down.
            has(act("Max", "create", "full house"), "[Max] The name full house is taken");
            has(act("Lea", "invite", "Nobody"), "[Lea] Player not found: Nobody");
            has(act("Max", "join", team.id().toString()), "[Max] You are not invited");
            has(act("Max", "accept", "no-such-team"), "[Max] Team not found: no-such-team");
            act("Lea", "invite", "Max");
            act("Max", "accept", team.id().toString());
            // As a plain member, Max is refused actions that need an officer, and also those that
            // need the owner.
            has(act("Max", "invite", "Ned"), "[Max] Only officers can do that");
            has(act("Max", "promote", "Max"), "[Max] Only the owner can do that");
            String disband = act("Max", "disband", "");
            has(disband, "[Max] Only the owner can do that");
            // The refused disband must not go ahead, so no disband message appears.
            assertFalse(disband.contains("was disbanded"), disband);
            // G is not a hex digit, so the colour is refused.
            has(act("Max", "set_color", "#12345G"), "[Max] Not a colour: #12345G");
            act("Lea", "invite", "Ned");
            has(act("Ned", "accept", team.id().toString()), "[Ned] The party is full (2 players)");
            assertNull(teams().partyOf(id("Ned")));
            act("Ned", "create", "Loners");
            has(act("Lea", "set_name", "LONERS"), "[Lea] The name LONERS is taken");
            assertEquals("Full House", team.name());
        } finally {
            CoreConfig.SERVER.spec.fromJson(config);
        }
    }
}
