package dev.meltevel.corerpg.quests.client.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.meltevel.corerpg.quests.StandInGame;
import dev.meltevel.corerpg.quests.book.Chapter;
import dev.meltevel.corerpg.quests.book.Quest;
import dev.meltevel.corerpg.quests.server.ServerQuests;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ConfirmScreen;

import org.junit.jupiter.api.Test;

/** The book canvas in edit mode, driven by clicks and keys; each test works in a chapter of its own. */
class CanvasViewTest {

    /** Opens the book in edit mode on a new chapter (zoom 1, world 0,0 at 384,186) with quests at x = 0 and x = 3. */
    private static Chapter chapterWithTwoQuests() {
        StandInGame.start();
        StandInGame.run("/cq editing_mode true");
        if (!(Minecraft.getInstance().gui.screen() instanceof QuestBookScreen)) StandInGame.run("key J");
        StandInGame.run("click 14 342", "tick 2", "click 384 186 3", "click 410 191", "tick 2", "press ESCAPE",
                "press ESCAPE", "click 456 186 3", "click 482 191", "tick 2", "press ESCAPE", "press ESCAPE");
        return ServerQuests.getOrNull().book().chapters.getLast();
    }

    @Test
    void questsAreCreatedMovedOnTheGridLinkedAndDeletedAfterConfirming() {
        Chapter chapter = chapterWithTwoQuests();
        assertEquals(2, chapter.quests.size());
        Quest first = chapter.quests.get(0);
        Quest second = chapter.quests.get(1);
        assertEquals(3, second.x);

        // A drag of 1.3 units snaps to 1.5 on the 0.5 grid; the left arrow takes one step back.
        StandInGame.run("drag 384 186 415 186");
        assertEquals(1.5, first.x);
        StandInGame.run("press LEFT");
        assertEquals(1.0, first.x);

        // Ctrl+click on the other quest makes it depend on the selected one.
        StandInGame.run("keydown ctrl", "click 456 186", "keyup ctrl");
        assertEquals(List.of(first.id()), second.dependencies);

        // Shift adds the second quest to the selection; Delete asks first, Yes deletes both.
        StandInGame.run("click 408 186", "press ESCAPE", "keydown shift", "click 456 186", "keyup shift", "press DELETE");
        assertInstanceOf(ConfirmScreen.class, Minecraft.getInstance().gui.screen());
        assertEquals(2, chapter.quests.size());
        StandInGame.run("click 265 220");
        assertTrue(chapter.quests.isEmpty());
    }

    @Test
    void pastedQuestsGetFreshIdsAndDependOnEachOtherNotOnTheOriginals() {
        Chapter chapter = chapterWithTwoQuests();
        Quest first = chapter.quests.get(0);
        Quest second = chapter.quests.get(1);
        StandInGame.run("click 384 186", "press ESCAPE", "keydown ctrl", "click 456 186", "keyup ctrl");

        // Box-select both, copy, and paste with the cursor at (0, 3): the frame drawn there sets the paste point.
        StandInGame.run("keydown shift", "drag 350 160 480 210", "keyup shift", "press C ctrl", "scroll 384 258 0",
                "shot paste.png", "press V ctrl", "tick 2");
        assertEquals(4, chapter.quests.size());
        Quest pastedFirst = chapter.quests.get(2);
        Quest pastedSecond = chapter.quests.get(3);
        for (Quest pasted : List.of(pastedFirst, pastedSecond)) {
            assertNotEquals(first.id(), pasted.id());
            assertNotEquals(second.id(), pasted.id());
            assertEquals(3, pasted.y);
        }
        assertEquals(List.of(first.id()), second.dependencies);
        assertEquals(List.of(pastedFirst.id()), pastedSecond.dependencies);
    }
}
