/*
 * Drives one game through StandInGame.run commands and checks three things: the printed packet
 * log, the book held by server and client, and the chapter file on disk. Dev opens the book and
 * switches on editing, and his clicks send a request_edit. The server answers with a book_edit to
 * every player and later writes the chapter out. Each later step works on the chapter and state
 * the earlier steps left behind, so the steps must run in this order.
 */
package dev.meltevel.corerpg.quests.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.meltevel.corerpg.quests.StandInGame;
import dev.meltevel.corerpg.quests.book.BookEdits;
import dev.meltevel.corerpg.quests.book.Chapter;
import dev.meltevel.corerpg.quests.book.QuestBook;
import dev.meltevel.corerpg.quests.client.ClientQuests;
import dev.meltevel.corerpg.quests.network.Payloads;
import dev.meltevel.corerpg.quests.util.JsonUtil;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** Book edits from the editor go over request_edit, are applied, sent to every player and saved; refusals resend the book. */
class BookEditSyncTest {

    @Test
    void editIsAppliedBroadcastAndSavedAndARefusedEditResendsTheBook() {
        StandInGame.start(book -> {});
        // Bob joins first so the broadcast has a second player to go to; he has no client, so his
        // copy of book_edit shows in the log as dropped.
        List<String> out = StandInGame.run("join Bob", "as Dev", "key J", "click 610 12", "click 14 342", "tick 2");
        String log = String.join("\n", out);
        assertTrue(log.contains("<- Dev corerpg_quests:request_edit"), log);
        assertTrue(log.contains("-> Dev corerpg_quests:book_edit"), log);
        assertTrue(log.contains("-> Bob (no client, dropped) corerpg_quests:book_edit"), log);
        // The first chapter of the server's book must also be found in the client's book, which
        // shows the client applied the book_edit it received.
        Chapter chapter = ServerQuests.getOrNull().book().chapters.getFirst();
        assertNotNull(ClientQuests.book().chapter(chapter.id()));
        // Twenty-five more ticks take the game past the save delay, so the chapter file named
        // after the chapter id must now exist.
        StandInGame.run("tick 25");
        assertTrue(Files.exists(Path.of("config/corerpg_quests/book/chapters", chapter.id() + ".json")));

        // A quest and a link to it, deleted together: the quest's delete takes the link along, the link's is refused.
        StandInGame.run("click 384 186 3", "click 410 191", "tick 2", "press ESCAPE", "press ESCAPE",
                "click 384 258 3", "click 410 276", "click 320 77", "tick 2");
        // After the creation clicks the chapter holds exactly one link, the one the next run
        // deletes along with its quest.
        assertEquals(1, chapter.links.size());
        // The client's current book object is kept so the test can tell by identity whether
        // sync_book replaced it.
        QuestBook before = ClientQuests.book();
        out = StandInGame.run("click 384 186", "press ESCAPE", "keydown shift", "click 384 258", "keyup shift",
                "press DELETE", "click 265 220");
        log = String.join("\n", out);
        // List.contains matches the whole printed line, including its two leading spaces, not a
        // substring.
        assertTrue(out.contains("  [Dev] Edit refused: No such object"), log);
        assertTrue(log.contains("-> Dev corerpg_quests:sync_book"), log);
        // A refusal makes the server send the whole book again, so the client ends up holding a
        // new book object instead of a patched one.
        assertNotSame(before, ClientQuests.book());
        // The refusal of the link's delete undoes nothing, because the quest's delete had already
        // removed both the quest and the link.
        assertTrue(chapter.quests.isEmpty() && chapter.links.isEmpty());

        // A player who is not editing is refused without a change.
        ServerPlayer bob = StandInGame.server().getPlayerList().getPlayerByName("Bob");
        // The handler is called directly, bypassing the client screen. The payload is the gzipped
        // compact JSON of a delete edit for the chapter.
        ServerPacketHandler.requestEdit(new Payloads.RequestEdit(JsonUtil.gzip(JsonUtil.COMPACT.toJson(
                BookEdits.delete(chapter.id())))), bob);
        // The refusal reaches Bob as his latest chat message, and the chapter is still in the
        // server's book afterwards.
        assertEquals("You are not in editing mode", bob.messages.getLast().getString());
        assertNotNull(ServerQuests.getOrNull().book().chapter(chapter.id()));
    }
}
