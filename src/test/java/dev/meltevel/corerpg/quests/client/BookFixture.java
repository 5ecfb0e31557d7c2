/*
 * Fills the given QuestBook with groups, a choice reward table, chapters, quests, tasks, rewards,
 * a link and images by setting fields directly rather than through edits. It then calls
 * rebuildIndex. The private helpers each set the id with setIdInternal, point the child back at
 * its parent and append it to the parent's list, so list order is creation order. Ids are fixed
 * strings that dependency lists, the link, the table reward and tests refer to by name.
 */
package dev.meltevel.corerpg.quests.client;

import dev.meltevel.corerpg.quests.book.Chapter;
import dev.meltevel.corerpg.quests.book.ChapterGroup;
import dev.meltevel.corerpg.quests.book.ChapterImage;
import dev.meltevel.corerpg.quests.book.ClickAction;
import dev.meltevel.corerpg.quests.book.Quest;
import dev.meltevel.corerpg.quests.book.QuestBook;
import dev.meltevel.corerpg.quests.book.QuestLink;
import dev.meltevel.corerpg.quests.book.RewardTable;
import dev.meltevel.corerpg.quests.book.Tristate;
import dev.meltevel.corerpg.quests.reward.Reward;
import dev.meltevel.corerpg.quests.reward.types.ItemReward;
import dev.meltevel.corerpg.quests.reward.types.TableReward;
import dev.meltevel.corerpg.quests.reward.types.XpReward;
import dev.meltevel.corerpg.quests.task.Task;
import dev.meltevel.corerpg.quests.task.TaskTypes;
import dev.meltevel.corerpg.quests.task.types.ItemTask;
import dev.meltevel.corerpg.quests.task.types.KillTask;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Test helper: the quest book the client tests (and the runs of the quest book) use. Two groups
 * (one collapsed by default), five chapters (one always invisible, one depending on a chapter),
 * quests in every state with dependency lines, a link, images with click actions, a choice table.
 */
public final class BookFixture {
    private BookFixture() {}

    /**
     * Only appends to the book's lists and never checks for existing ids, so it expects a book
     * that does not already hold these objects.
     */
    public static void build(QuestBook book) {
        book.title = "Adventurer's Guide";
        book.emergencyItems = new ArrayList<>(List.of(new ItemStack(Items.BREAD, 4)));
        book.detectionDelay = 1;
        ChapterGroup basics = group(book, "g_basics", "Basics", false);
        ChapterGroup later = group(book, "g_later", "Later", true);

        RewardTable tools = new RewardTable(book);
        tools.setIdInternal("tbl_tools");
        tools.title = "Starter Tools";
        // Each tool becomes one table entry, and every entry is built with the same first argument
        // 1.
        for (Item item : List.of(Items.WOODEN_PICKAXE, Items.WOODEN_AXE, Items.STONE_SWORD)) {
            ItemReward r = item(item, 1);
            // The id comes from the entry count before the add, giving tbl_0, tbl_1 and tbl_2.
            r.setIdInternal("tbl_" + tools.entries.size());
            r.table = tools;
            tools.entries.add(new RewardTable.Entry(1, r));
        }
        book.tables.add(tools);

        Chapter intro = chapter(book, "ch_intro", "Getting Started", "");
        intro.subtitle.add("Your first steps");
        Quest welcome = quest(intro, "q_welcome", "Welcome", 0, 0);
        welcome.subtitle = "Read me first";
        welcome.description = new ArrayList<>(List.of("Welcome, &6adventurer&r!", "",
                "{image:corerpg_quests:textures/gui/icon/image.png 48}", "Tasks are on the right.",
                "{@pagebreak}", "Second page: claim your rewards."));
        welcome.guidePage = "https://example.com/guide";
        task(welcome, "t_read", TaskTypes.CHECKMARK.create());
        reward(welcome, "r_bread", item(Items.BREAD, 3));
        XpReward xp = XpReward.points();
        xp.amount = 50;
        reward(welcome, "r_xp", xp);

        // q_wood and q_hunt both depend on q_welcome, and q_secret depends on q_wood, which gives
        // the dependency lines the fixture describes.
        Quest wood = quest(intro, "q_wood", "Timber", 3, 0, "q_welcome");
        ItemTask logs = task(wood, "t_logs", TaskTypes.ITEM.create());
        logs.item = new ItemStack(Items.OAK_LOG);
        logs.count = 4;
        logs.consumeItems = Tristate.TRUE;
        TableReward choice = TableReward.choice();
        // The choice reward finds its table by the id string, which must match the id set on tools
        // above.
        choice.tableId = "tbl_tools";
        reward(wood, "r_tools", choice);

        Quest hunt = quest(intro, "q_hunt", "Hunter", 3, 3, "q_welcome");
        KillTask kill = task(hunt, "t_zombies", TaskTypes.KILL.create());
        kill.value = 2;
        task(hunt, "t_report", TaskTypes.CHECKMARK.create());
        reward(hunt, "r_iron", item(Items.IRON_INGOT, 2));

        Quest secret = quest(intro, "q_secret", "Hidden Grove", 6, 0, "q_wood");
        secret.hideUntilDepsComplete = Tristate.TRUE;
        task(secret, "t_secret", TaskTypes.CHECKMARK.create());

        QuestLink link = new QuestLink(intro);
        link.setIdInternal("l_mine");
        // The link sits in intro but points at q_mine in ch_mining.
        link.quest = "q_mine";
        link.x = 0;
        link.y = 3;
        intro.links.add(link);
        image(intro, "img_map", -3, 0, ClickAction.OPEN_URL, "https://example.com/map", "A map of the land");
        image(intro, "img_sign", -3, 3, ClickAction.OPEN_QUEST, "q_hunt", "To the hunt");

        Chapter mining = chapter(book, "ch_mining", "Mining", basics.id());
        // q_mine depends on q_wood from another chapter, a dependency that crosses chapters.
        Quest mine = quest(mining, "q_mine", "Stone Age", 0, 0, "q_wood");
        ItemTask stone = task(mine, "t_cobble", TaskTypes.ITEM.create());
        stone.item = new ItemStack(Items.COBBLESTONE);
        stone.count = 8;
        stone.consumeItems = Tristate.TRUE;
        reward(mine, "r_torch", item(Items.TORCH, 8));

        Chapter farming = chapter(book, "ch_farming", "Farming", basics.id());
        task(quest(farming, "q_farm", "Green Thumb", 0, 0), "t_farm", TaskTypes.CHECKMARK.create());
        // getFirst is q_farm, added on the line above.
        reward(farming.quests.getFirst(), "r_seeds", item(Items.WHEAT_SEEDS, 8));

        Chapter nether = chapter(book, "ch_nether", "The Nether", later.id());
        // The dependency names the chapter ch_mining rather than a quest.
        task(quest(nether, "q_nether", "Into the Fire", 0, 0, "ch_mining"), "t_nether", TaskTypes.CHECKMARK.create());

        Chapter vault = chapter(book, "ch_vault", "Vault", later.id());
        vault.alwaysInvisible = true;
        Quest door = quest(vault, "q_vault", "Vault Door", 0, 0);
        door.optional = true;
        task(door, "t_vault", TaskTypes.CHECKMARK.create());
        // Called once at the end because the helpers only append to lists and never register ids
        // with the book.
        book.rebuildIndex();
    }

    private static ChapterGroup group(QuestBook book, String id, String title, boolean collapsed) {
        ChapterGroup g = new ChapterGroup(book);
        g.setIdInternal(id);
        g.title = title;
        g.collapsedByDefault = collapsed;
        book.groups.add(g);
        return g;
    }

    private static Chapter chapter(QuestBook book, String id, String title, String group) {
        Chapter c = new Chapter(book);
        c.setIdInternal(id);
        c.title = title;
        c.group = group;
        book.chapters.add(c);
        return c;
    }

    /**
     * The varargs are copied into a new ArrayList so the list can be changed later; with no deps
     * it is empty rather than null.
     */
    private static Quest quest(Chapter chapter, String id, String title, double x, double y, String... deps) {
        Quest q = new Quest(chapter);
        q.setIdInternal(id);
        q.title = title;
        q.x = x;
        q.y = y;
        q.dependencies = new ArrayList<>(List.of(deps));
        chapter.quests.add(q);
        return q;
    }

    /**
     * Generic so callers get the concrete task type back and can set fields such as count or
     * value.
     */
    private static <T extends Task> T task(Quest q, String id, T task) {
        task.setIdInternal(id);
        task.quest = q;
        q.tasks.add(task);
        return task;
    }

    private static void reward(Quest q, String id, Reward reward) {
        reward.setIdInternal(id);
        reward.quest = q;
        q.rewards.add(reward);
    }

    private static ItemReward item(Item item, int count) {
        ItemReward r = new ItemReward();
        r.item = new ItemStack(item);
        r.count = count;
        return r;
    }

    private static void image(Chapter chapter, String id, double x, double y, ClickAction action, String data, String hover) {
        ChapterImage image = new ChapterImage(chapter);
        image.setIdInternal(id);
        // The texture depends on the action: OPEN_URL images use book.png and all others use
        // star.png.
        image.image = Identifier.fromNamespaceAndPath("corerpg_quests", "textures/gui/icon/" + (action == ClickAction.OPEN_URL ? "book" : "star") + ".png");
        image.x = x;
        image.y = y;
        image.width = 2;
        image.height = 2;
        image.hover = new ArrayList<>(List.of(hover));
        image.clickAction = action;
        image.clickData = data;
        chapter.images.add(image);
    }
}
