package dev.meltevel.corerpg.quests;

import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.meltevel.corerpg.quests.client.ClientQuests;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The run on Fabric: the join syncs the book and state to the client through the payload codecs. */
class StartTest {

    @Test
    void joinSyncsBookAndStateToClient() {
        StandInGame.start();
        assertTrue(ClientQuests.ready());
        List<String> out = StandInGame.run("/corequests info");
        assertTrue(out.stream().anyMatch(l -> l.contains("Chapters: 0")), String.join("\n", out));
    }
}
