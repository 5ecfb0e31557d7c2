package dev.meltevel.corerpg.quests.client.screen;

import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.meltevel.corerpg.quests.StandInGame;
import dev.meltevel.corerpg.quests.client.BookFixture;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The quest book screen driven through the stand-in's keys, mouse and drawing. */
class QuestBookScreenTest {

    @BeforeAll
    static void start() {
        StandInGame.start(BookFixture::build);
    }

    @Test
    void openKeyOpensTheBook() {
        List<String> out = StandInGame.run("key J", "screen");
        assertTrue(out.stream().anyMatch(l -> l.contains("QuestBookScreen")), String.join("\n", out));
    }
}
