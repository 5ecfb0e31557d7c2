package dev.meltevel.corerpg.quests.neoforge;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.meltevel.corerpg.quests.StandInGame;
import dev.meltevel.corerpg.quests.network.Payloads;
import dev.meltevel.corerpg.quests.platform.Services;

import org.junit.jupiter.api.Test;

/** On NeoForge, with team chat on, a chat line goes to the party's online members only. */
class TeamChatNeoForgeTest {

    private static String run(String... actions) {
        return String.join("\n", StandInGame.run(actions));
    }

    @Test
    void teamChatGoesToOnlineTeamMembersOnly() {
        System.setProperty("standin.loader", "neoforge");
        StandInGame.start();
        assertInstanceOf(NeoForgePlatform.class, Services.PLATFORM);
        run("join Ben", "join Cid");
        // the team screen's packets, from Dev's client
        Services.PLATFORM.sendToServer(new Payloads.TeamAction("create", "Crew"));
        Services.PLATFORM.sendToServer(new Payloads.TeamAction("invite", "Ben"));
        run("as Ben", "chatclick [Accept]", "as Dev");
        Services.PLATFORM.sendToServer(new Payloads.TeamAction("toggle_chat", ""));
        run("tick"); // the payload is handled on the server's next tick
        String out = run("say hi crew");
        assertTrue(out.contains("[Ben] [Crew] Dev: hi crew") && out.contains("[Dev] [Crew] Dev: hi crew"), out);
        assertFalse(out.contains("[Cid]"), out);
        Services.PLATFORM.sendToServer(new Payloads.TeamAction("toggle_chat", ""));
        run("tick");
        assertTrue(run("say hi all").contains("[Cid] <Dev> hi all"));
    }
}
