package dev.meltevel.corerpg.quests.client.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.meltevel.corerpg.quests.StandInGame;
import dev.meltevel.corerpg.quests.client.ClientQuests;

import org.junit.jupiter.api.Test;

/** Dev drives the team screen with clicks; each control sends team_action and the server carries it out. */
class TeamScreenTest {

    /** Runs the actions and checks the printed lines hold each expected text. */
    private static void expect(String[] actions, String... lines) {
        String out = String.join("\n", StandInGame.run(actions));
        for (String line : lines) assertTrue(out.contains(line), "missing '" + line + "' in\n" + out);
    }

    private static String[] a(String... actions) {
        return actions;
    }

    @Test
    void screenControlsSendTeamActions() {
        StandInGame.start();
        String sent = "[net] <- Dev corerpg_quests:team_action";
        // party name box, create button
        expect(a("join Ben", "key team", "click 400 97", "type Alpha", "click 515 97"), sent, "[Dev] Created party Alpha");
        // invite players, the invite chip on Ben's row
        expect(a("click 436 265", "click 470 85"), sent, "[Ben] Dev invited you to Alpha [Accept] [Decline]");
        // back, Ben's row in the member list, the promote chip on his card
        expect(a("as Ben", "chatclick [Accept]", "as Dev", "click 510 310", "click 150 100", "click 350 102"),
                sent, "[Ben] [Alpha] Ben was promoted");
        // settings: description, a palette swatch, save
        expect(a("click 436 286", "click 150 131", "type We hunt", "click 425 95", "click 150 310"), sent);
        assertEquals("We hunt", ClientQuests.team().description());
        assertEquals(0x4C7FD6, ClientQuests.team().color());
        expect(a("click 148 310"), sent, "[Dev] Team chat on");
        // disband opens the confirmation; confirm sends it
        expect(a("click 293 310", "click 260 199"), sent, "[Ben] [Alpha] Alpha was disbanded");
        // the team icon on the quest book's top bar
        expect(a("press ESCAPE", "key open_book", "click 592 12"), "screen: " + TeamScreen.class.getName());
    }
}
