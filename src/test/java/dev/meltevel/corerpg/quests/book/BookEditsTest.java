/*
 * Builds edits with the BookEdits factory methods and applies them with apply, which returns null
 * on success or a reason string on refusal. Each test starts from a fresh book made by the helper,
 * so the only shared state is the JsonCtx built once after the loader boots. The tests cover new
 * ids for created subtrees, pasting one task into several quests and undoing it, refusals that
 * leave the book unchanged, and the clean-up of references when a chapter is deleted.
 */
package dev.meltevel.corerpg.quests.book;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import dev.meltevel.corerpg.quests.schema.JsonCtx;
import dev.meltevel.corerpg.quests.util.Ids;
import dev.meltevel.corerpg.quests.util.JsonUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.fabricmc.loader.impl.StandInLoader;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The rules the editor's edits rest on: id assignment, paste into several quests and its undo, refusals. */
class BookEditsTest {
    /**
     * Set in boot, after StandInLoader.boot, so that MinecraftServer.createRegistryAccess can be
     * called.
     */
    private static JsonCtx ctx;

    @BeforeAll
    static void boot() {
        StandInLoader.boot();
        ctx = new JsonCtx(MinecraftServer.createRegistryAccess());
    }

    private static JsonObject json(String text) {
        // getAsJsonObject throws if the parsed text is not a JSON object, so a malformed test
        // literal fails at once.
        return JsonUtil.parse(text).getAsJsonObject();
    }

    /** Chapter c1 with quests q1, q2 and q3, and table tb with one reward r1. */
    private static QuestBook book() {
        QuestBook book = new QuestBook();
        // Each setup edit asserts null, so a refused step fails right here instead of in a later
        // check; chapters and tables take an empty parent id.
        assertNull(BookEdits.apply(book, BookEdits.create(ObjectKind.CHAPTER, "", -1, json("{\"id\":\"c1\"}")), ctx));
        for (String q : List.of("q1", "q2", "q3")) {
            assertNull(BookEdits.apply(book, BookEdits.create(ObjectKind.QUEST, "c1", -1, json("{\"id\":\"" + q + "\"}")), ctx));
        }
        assertNull(BookEdits.apply(book, BookEdits.create(ObjectKind.TABLE, "", -1, json("{\"id\":\"tb\"}")), ctx));
        assertNull(BookEdits.apply(book, BookEdits.create(ObjectKind.REWARD, "tb", -1, json("{\"id\":\"r1\",\"type\":\"xp\"}")), ctx));
        return book;
    }

    @Test
    void createGetsFreeUniqueIdsAndReferencesInsideItFollowTheNewIds() {
        QuestBook book = book();
        // Without assignIds a taken id is refused.
        assertEquals("The new object needs a free id",
                BookEdits.apply(book, BookEdits.create(ObjectKind.CHAPTER, "", -1, json("{\"id\":\"c1\"}")), ctx));

        // The op reuses c1 and q1, which the book already has, repeats task id t inside one quest,
        // and names q9, which exists nowhere.
        JsonObject op = BookEdits.create(ObjectKind.CHAPTER, "", -1, json("""
                {"id":"c1","autofocus":"q1","quests":[
                  {"id":"q1","tasks":[{"id":"t","type":"checkmark"},{"id":"t","type":"checkmark"}]},
                  {"id":"new","dependencies":["q1","q9"]}]}"""));
        // assignIds rewrites the op in place and returns a map from old id to new id; here c1 maps
        // to the id the new chapter gets.
        var fixed = BookEdits.assignIds(book, op);
        assertNull(BookEdits.apply(book, op, ctx));

        Chapter chapter = book.chapters.getLast();
        Quest first = chapter.quests.get(0);
        Quest second = chapter.quests.get(1);
        assertNotEquals("c1", chapter.id());
        assertEquals(chapter.id(), fixed.get("c1"));
        assertNotEquals("q1", first.id());
        assertNotEquals("new", second.id());
        // References inside the op follow the renamed ids, so autofocus and the dependency on q1
        // now point at the new first quest; q9 is not created by the op and stays as written.
        assertEquals(first.id(), chapter.autofocus);
        assertEquals(List.of(first.id(), "q9"), second.dependencies);
        // The first task named t keeps its id; the loop below shows the second task got a
        // different valid id.
        assertEquals("t", first.tasks.get(0).id());
        Set<String> ids = new HashSet<>();
        for (QuestObject o : List.of(chapter, first, second, first.tasks.get(0), first.tasks.get(1))) {
            assertTrue(Ids.isValid(o.id()) && ids.add(o.id()), o.id());
        }
        // The existing q1 still belongs to c1, so renaming the copies did not touch objects
        // already in the book.
        assertEquals("c1", book.quest("q1").chapter().id());
    }

    @Test
    void pasteIntoGivesEachQuestAFreeIdIsRefusedWhenItDoesNotFitAndIsUndoneTogether() {
        QuestBook book = book();
        JsonObject task = json("{\"type\":\"checkmark\"}");
        // Three quests, two ids of which one twice: the first is kept, the others are drawn afresh.
        JsonObject op = BookEdits.pasteInto(ObjectKind.TASK, task, List.of("q1", "q2", "q3"), List.of("x", "x"));
        // The returned map is empty for a paste, yet the op's ids array is still rewritten.
        assertTrue(BookEdits.assignIds(book, op).isEmpty());
        JsonArray ids = op.getAsJsonArray("ids");
        assertEquals(3, ids.size());
        assertEquals("x", ids.get(0).getAsString());
        // Two given ids for three quests: x is kept for q1, and the duplicate x and the missing
        // third id are replaced, which leaves three distinct ids.
        assertEquals(3, new HashSet<>(ids.asList()).size());
        assertNull(BookEdits.apply(book, op, ctx));
        for (int i = 0; i < 3; i++) {
            assertEquals(ids.get(i).getAsString(), book.quest("q" + (i + 1)).tasks.getFirst().id());
        }

        // Refused as a whole, with the book left as it was.
        assertEquals("Nothing to paste", BookEdits.apply(book,
                BookEdits.pasteInto(ObjectKind.TASK, task, List.of("q1", "q2"), List.of("y")), ctx));
        assertEquals("A quest is listed twice: q1", BookEdits.apply(book,
                BookEdits.pasteInto(ObjectKind.TASK, task, List.of("q1", "q1"), List.of("y", "z")), ctx));
        assertEquals("No such quest: c1", BookEdits.apply(book,
                BookEdits.pasteInto(ObjectKind.TASK, task, List.of("q1", "c1"), List.of("y", "z")), ctx));
        // x now belongs to the task pasted into q1, so this reward paste that reuses x is refused.
        assertEquals("The pasted copies need free ids", BookEdits.apply(book,
                BookEdits.pasteInto(ObjectKind.REWARD, task, List.of("q1", "q2"), List.of("y", "x")), ctx));
        assertEquals("Only tasks and rewards can be pasted into several quests", BookEdits.apply(book,
                BookEdits.pasteInto(ObjectKind.QUEST, task, List.of("q1"), List.of("y")), ctx));
        // After all five refusals q1 still has only the one pasted task and no rewards, which
        // shows each refused paste changed nothing.
        assertEquals(1, book.quest("q1").tasks.size());
        assertTrue(book.quest("q1").rewards.isEmpty());

        // The undo deletes the copies together, but never alongside a reward of a table.
        List<String> copies = List.of(ids.get(0).getAsString(), ids.get(1).getAsString(), ids.get(2).getAsString());
        assertEquals("Only tasks and rewards of quests can be deleted together", BookEdits.apply(book,
                BookEdits.deleteMany(List.of(copies.get(0), "r1")), ctx));
        // The refused deleteMany removed nothing, not even the one copy it could have deleted on
        // its own.
        assertEquals(1, book.quest("q1").tasks.size());
        assertNull(BookEdits.apply(book, BookEdits.deleteMany(copies), ctx));
        assertTrue(book.quest("q1").tasks.isEmpty() && book.quest("q3").tasks.isEmpty());
        // Table tb still holds r1 after the copies are deleted.
        assertEquals(1, book.table("tb").entries.size());
    }

    @Test
    void editsThatCannotApplyAreRefusedWithTheReason() {
        QuestBook book = book();
        assertEquals("Unknown edit 'rename'", BookEdits.apply(book, json("{\"op\":\"rename\"}"), ctx));
        assertEquals("A quest must be created in a chapter",
                BookEdits.apply(book, BookEdits.create(ObjectKind.QUEST, "q1", -1, json("{\"id\":\"q4\"}")), ctx));
        assertEquals("A task must be created in a quest",
                BookEdits.apply(book, BookEdits.create(ObjectKind.TASK, "c1", -1, json("{\"id\":\"t4\",\"type\":\"checkmark\"}")), ctx));
        assertEquals("No such object", BookEdits.apply(book, BookEdits.update("q9", new JsonObject()), ctx));
        assertEquals("No such object", BookEdits.apply(book, BookEdits.delete("q9"), ctx));
        assertEquals("The book cannot be deleted", BookEdits.apply(book, BookEdits.delete("book"), ctx));
        // r1 is a reward of a table, and reorder refuses it.
        assertEquals("Cannot reorder that", BookEdits.apply(book, BookEdits.reorder("r1", 0), ctx));
        // q2 is a quest, not a chapter, so it cannot be the target of moveToChapter.
        assertEquals("No such chapter", BookEdits.apply(book, BookEdits.moveToChapter(List.of("q1"), "q2"), ctx));
        // None of the refused edits added, removed or moved a quest.
        assertEquals(3, book.chapter("c1").quests.size());
        assertNull(book.get("q4"));
    }

    @Test
    void deletingAChapterDropsTheLinksAndDependenciesThatNameItOrItsQuests() {
        QuestBook book = book();
        assertNull(BookEdits.apply(book, BookEdits.create(ObjectKind.CHAPTER, "", -1, json("{\"id\":\"c2\"}")), ctx));
        // q4 depends on a quest of c1, on c1 itself, and on q9, which does not exist.
        assertNull(BookEdits.apply(book, BookEdits.create(ObjectKind.QUEST, "c2", -1,
                json("{\"id\":\"q4\",\"dependencies\":[\"q1\",\"c1\",\"q9\"]}")), ctx));
        assertNull(BookEdits.apply(book, BookEdits.create(ObjectKind.LINK, "c2", -1, json("{\"id\":\"l1\",\"quest\":\"q2\"}")), ctx));
        // Deleting c1 also deletes q1 to q3, so the dependencies on q1 and c1 and the link to q2
        // are dropped; q9 named nothing in c1 and is kept.
        assertNull(BookEdits.apply(book, BookEdits.delete("c1"), ctx));
        assertEquals(List.of("q9"), book.quest("q4").dependencies);
        assertTrue(book.chapter("c2").links.isEmpty());
    }
}
