package dev.meltevel.corerpg.quests.client.screen.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.meltevel.corerpg.quests.StandInGame;
import dev.meltevel.corerpg.quests.book.Chapter;
import dev.meltevel.corerpg.quests.book.QuestBook;
import dev.meltevel.corerpg.quests.client.ClientQuests;
import dev.meltevel.corerpg.quests.client.screen.QuestBookScreen;
import dev.meltevel.corerpg.quests.server.ServerQuests;

import java.util.List;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;

/** The property editor of a chapter, opened from its sidebar menu, with the id picker, validation, Cancel and Save. */
class PropertyEditorScreenTest {

    @Test
    void chapterGroupIsPickedShownRefusedWhenInvalidRestoredOnCancelAndSaved() {
        StandInGame.start();
        // A chapter, and a group whose editor opens at once and is cancelled.
        StandInGame.run("key J", "click 610 12", "click 14 342", "tick 2", "click 34 342", "tick 2", "press ESCAPE");
        QuestBook server = ServerQuests.getOrNull().book();
        String group = server.groups.getFirst().id();
        String chapter = server.chapters.getFirst().id();

        // Edit (chapter menu), the group row's picker, the group: the editor shows the picked id.
        List<String> out = StandInGame.run("click 60 35 3", "click 90 43", "click 530 134", "click 300 91", "screen");
        assertTrue(out.contains("    346,130 " + group), String.join("\n", out));

        // An id typed into the picker that is not valid keeps Save off and names the problem.
        out = StandInGame.run("click 530 134", "type Bad Id!", "click 230 316", "click 430 338", "screen");
        assertInstanceOf(PropertyEditorScreen.class, Minecraft.getInstance().gui.screen());
        assertTrue(out.contains("    100,334 Group: Invalid id: Bad Id!"), String.join("\n", out));

        // Cancel puts the client's chapter back and sends nothing.
        out = StandInGame.run("click 490 338");
        assertInstanceOf(QuestBookScreen.class, Minecraft.getInstance().gui.screen());
        assertEquals("", ClientQuests.book().chapter(chapter).group);
        assertTrue(out.stream().noneMatch(l -> l.contains("request_edit")), String.join("\n", out));

        // Save sends the picked group, which the server applies.
        StandInGame.run("click 60 35 3", "click 90 43", "click 530 134", "click 300 91", "click 430 338", "tick 2");
        Chapter saved = server.chapter(chapter);
        assertEquals(group, saved.group);
        assertEquals(group, ClientQuests.book().chapter(chapter).group);
    }
}
