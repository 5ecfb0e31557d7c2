/*
 * Builds a book with one chapter of two kill quests, then checks how progress moves when players
 * form and leave a party. Ann first completes a quest on her own. She then forms a party with Ben,
 * and Ben's kill completes the party's quest for both of them, while Ann's earlier solo completion
 * is not part of the party's progress. When each player leaves, that player sees their personal
 * progress again and the party's progress is no longer theirs.
 */
package dev.meltevel.corerpg.quests.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import dev.meltevel.corerpg.quests.StandInGame;
import dev.meltevel.corerpg.quests.book.Chapter;
import dev.meltevel.corerpg.quests.network.Payloads;
import dev.meltevel.corerpg.quests.schema.JsonCtx;
import dev.meltevel.corerpg.quests.team.Team;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** A party shares one progress: a member's kill counts for all, a team reward is claimed once, and a leaver gets their own progress back. */
class PartyProgressTest {
    /**
     * The hunt quest's xp reward is a team reward with autoclaim enabled, so completing hunt pays
     * it with no claim call. The solo quest has no reward at all.
     */
    private static final String CHAPTER = """
            {"id": "start", "quests": [
             {"id": "hunt", "tasks": [{"id": "hunt_zombie", "type": "kill", "entity": "minecraft:zombie"}],
              "rewards": [{"id": "hunt_xp", "type": "xp", "xp": 100, "team_reward": "true", "autoclaim": "enabled"}]},
             {"id": "solo", "x": 2, "tasks": [{"id": "solo_skeleton", "type": "kill", "entity": "minecraft:skeleton"}]}]}""";

    /**
     * Looks up an online player by name; it returns null if that player has not joined.
     */
    private static ServerPlayer player(String name) {
        return StandInGame.server().getPlayerList().getPlayerByName(name);
    }

    @Test
    void partySharesProgressAndPersonalProgressReturnsOnLeave() {
        // The chapter is parsed from the JSON with a fresh registry access and added to the book
        // in the start callback, before any player joins.
        StandInGame.start(book -> book.chapters.add(Chapter.read(book, JsonParser.parseString(CHAPTER).getAsJsonObject(),
                new JsonCtx(MinecraftServer.createRegistryAccess()))));
        // Ann kills a skeleton before any party exists, so solo completes on her personal
        // progress.
        StandInGame.run("join Ann", "join Ben", "as Ann", "kill skeleton");
        ServerQuests sq = ServerQuests.getOrNull();
        ServerPlayer ann = player("Ann"), ben = player("Ben");
        assertTrue(sq.logicOf(ann).isCompleted(sq.book().quest("solo")));

        // The team actions are run by calling the packet handler directly, as if Ann's client had
        // sent them.
        ServerPacketHandler.teamAction(new Payloads.TeamAction("create", "Hunters"), ann);
        ServerPacketHandler.teamAction(new Payloads.TeamAction("invite", "Ben"), ann);
        // Ben accepts through the chat button, then kills the zombie that the hunt task asks for.
        StandInGame.run("as Ben", "chatclick [Accept]", "kill zombie");
        Team party = sq.teams().partyOf(ann.getUUID());
        assertSame(party, sq.teamOf(ben));
        assertTrue(sq.logicOf(ann).isCompleted(sq.book().quest("hunt")), "Ben's kill counts for Ann");
        assertFalse(sq.logicOf(ann).isCompleted(sq.book().quest("solo")), "the party has its own progress");
        // The sum over both players is 100: there was one payout of 100 xp, whichever member
        // received it.
        assertEquals(100, ann.totalExperience + ben.totalExperience, "the team reward is given once");
        // A manual claim by Ben returns false, because the team reward was already given.
        assertFalse(sq.engine().claim(ben, "hunt_xp", -1));

        // Once Ben leaves, his own progress applies again, and hunt was never completed there.
        ServerPacketHandler.teamAction(new Payloads.TeamAction("leave", ""), ben);
        assertFalse(sq.logicOf(ben).isCompleted(sq.book().quest("hunt")), "Ben is back on his own progress");
        // The party keeps its progress, so hunt is still complete for Ann while she is a member.
        assertTrue(sq.logicOf(ann).isCompleted(sq.book().quest("hunt")));
        // After Ann leaves as well, her solo completion from before the party counts again, and
        // hunt does not.
        ServerPacketHandler.teamAction(new Payloads.TeamAction("leave", ""), ann);
        assertTrue(sq.logicOf(ann).isCompleted(sq.book().quest("solo")), "Ann's own progress is back");
        assertFalse(sq.logicOf(ann).isCompleted(sq.book().quest("hunt")));
    }
}
