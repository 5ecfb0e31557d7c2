/*
 * Drives the quest book screen with StandInGame's scripted keys, clicks, drags, scrolls and
 * typing, and checks the joined text lines each run returns, where a "screen" action lists what is
 * drawn as "x,y text". The game starts once in start() and the tests run in @Order order, so
 * quests completed and rewards claimed in one test stay done for the next; closeScreen resets only
 * the open screen before each test. Coordinates are GUI pixels. The run helper joins output so one
 * contains check spans every line, and open tells whether the current screen is the quest book.
 */
package dev.meltevel.corerpg.quests.client.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.meltevel.corerpg.quests.StandInGame;
import dev.meltevel.corerpg.quests.client.BookFixture;
import dev.meltevel.corerpg.quests.client.ClientQuests;
import dev.meltevel.corerpg.quests.config.CoreConfig;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ConfirmLinkScreen;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The quest book as the player drives it (keys, clicks, drags, scrolls, typing) on the fixture
 * book, read back from what the screen draws. Ordered: progress made by one job carries on.
 * Canvas spots (GUI pixels): Welcome 326,134, Timber 441,134, Hunter 441,249, the link 326,249,
 * the map image 211,134, the sign image 211,249.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class QuestBookScreenTest {

    /**
     * Starts the game once for the whole class with the fixture book; every test after it shares
     * that world and the progress made in it.
     */
    @BeforeAll
    static void start() {
        StandInGame.start(BookFixture::build);
    }

    /**
     * Each test begins with no screen, so its first "key J" opens the book;
     * opensByKeyItemAndCommand shows the same key closes it when it is already open.
     */
    @BeforeEach
    void closeScreen() {
        Minecraft.getInstance().gui.setScreen(null);
    }

    /**
     * Joining with newlines keeps every output line in one string, used both for contains checks
     * and as the failure message.
     */
    private static String run(String... actions) {
        return String.join("\n", StandInGame.run(actions));
    }

    /**
     * Uses instanceof, so any other screen, or none after a close, gives false.
     */
    private static boolean open() {
        return Minecraft.getInstance().gui.screen() instanceof QuestBookScreen;
    }

    @Test
    @Order(1)
    void opensByKeyItemAndCommand() {
        // The key toggles: the first press opens the book, the second prints "screen closed".
        assertTrue(run("key J").contains("screen: " + QuestBookScreen.class.getName()));
        assertTrue(run("key J").contains("screen closed"));
        assertTrue(run("hold corerpg_quests:quest_book", "useitem").contains("screen: " + QuestBookScreen.class.getName()));
        // Closes the book the item opened so the command runs start from no screen.
        closeScreen();
        String out = run("/cq open q_hunt", "screen");
        // Opening by a quest id shows that quest's panel, title at 74,27, with its "Requires all
        // of:" list; a chapter id instead puts the chapter title at 154,8 and shows no
        // requirements.
        assertTrue(out.contains("74,27 Hunter") && out.contains("Requires all of:"), out);
        out = run("/cq open ch_farming", "screen");
        assertTrue(out.contains("154,8 Farming") && !out.contains("Requires"), out);
    }

    @Test
    @Order(2)
    void closesByIconKeyAndEscInOrder() {
        // The click at 620,12 on the top bar closes the book.
        assertTrue(run("key J", "click 620 12").contains("screen closed"));
        // Stacks three layers on the book: a chapter, Welcome's panel and the ctrl+F search box.
        run("key J", "click 60 35", "click 326 134", "press F ctrl");
        // Each Esc removes one layer, panel first, then search, then the context menu, and the
        // screen closes only once nothing is left to dismiss.
        String out = run("press ESC", "screen");
        assertTrue(open() && !out.contains("Tasks") && !out.contains("Search..."), "panel first, search kept: " + out);
        out = run("press ESC", "screen");
        assertTrue(out.contains("Search...") && open(), "then the search: " + out);
        // The click form with a trailing 3 opens the quest's menu, seen by its Pin entry.
        assertTrue(run("click 326 134 3", "screen").contains("Pin"));
        out = run("press ESC", "screen");
        assertTrue(!out.contains("Pin") && open(), "the menu: " + out);
        assertTrue(run("press ESC").contains("screen closed"));
    }

    @Test
    @Order(3)
    void sidebarGroupsCollapseAndHiddenChapters() {
        String out = run("key J", "screen");
        // At first the Basics group is expanded with Mining under it at 0%, and Later is
        // collapsed; Vault is a hidden chapter and must never appear.
        assertTrue(out.contains("14,47 Basics") && out.contains("22,63 Mining") && out.contains("110,63 0%")
                && out.contains("14,95 Later"), out);
        assertFalse(out.contains("The Nether") || out.contains("Vault"), "Later starts collapsed, Vault is hidden: " + out);
        // Collapsing Basics at 20,51 moves Later up from row 95 to row 63, so 20,67 now expands
        // Later and 60,83 selects The Nether, whose title then fills 154,8.
        out = run("click 20 51", "click 20 67", "click 60 83", "screen");
        assertTrue(!out.contains("Mining") && out.contains("22,79 The Nether") && out.contains("154,8 The Nether"), out);
        assertFalse(out.contains("Vault"), out);
        // Reopening Basics at 20,51 pushes Later back to row 95, so 20,99 collapses it again and
        // The Nether's row goes away.
        out = run("click 20 51", "click 20 99", "screen");
        assertTrue(out.contains("22,63 Mining") && !out.contains("22,111 The Nether"), out);
        // Reselects the chapter at 60,35, whose canvas the spots in the class comment describe.
        run("click 60 35");
    }

    @Test
    @Order(4)
    void canvasStatesTooltipsPanZoomAndRecenter() {
        run("key J");
        // The tooltip is drawn 12,8 past the cursor: hovering 326,134 puts "Available" at 338,142.
        assertTrue(run("move 326 134", "screen").contains("338,142 Available"));
        assertTrue(run("move 441 134", "screen").contains("Locked"));
        assertTrue(run("move 326 249", "screen").contains("Stone Age"), "the link shows its target");
        assertTrue(run("move 211 134", "screen").contains("A map of the land"));
        // Dragging from x 500 to x 400 pans the canvas 100 px left, so Welcome moves from 326 to
        // 226.
        run("drag 500 300 400 300");
        assertTrue(run("move 226 134", "screen").contains("Welcome"), "panned 100 px left");
        // Zooming two steps about 226,134 leaves Welcome under that point while 326,134 no longer
        // finds it.
        run("scroll 226 134 2");
        assertTrue(run("move 226 134", "screen").contains("Welcome"), "zoom keeps the point under the cursor");
        assertFalse(run("move 326 134", "screen").contains("Welcome"));
        // The 548,12 button recenters, putting Welcome back at 326,134.
        run("click 548 12");
        assertTrue(run("move 326 134", "screen").contains("Welcome"), "recentered");
        // Clicking the link switches to its target chapter, Mining, and opens its quest Stone Age.
        String out = run("click 326 249", "screen");
        assertTrue(out.contains("154,8 Mining") && out.contains("74,27 Stone Age"), "the link opens its target: " + out);
    }

    @Test
    @Order(5)
    void imageClickActionsAndGuideLinkAskFirst() {
        run("key J", "click 60 35");
        // The map image's click action shows its URL before anything opens.
        String out = run("click 211 134", "screen");
        assertTrue(out.contains("https://example.com/map"), out);
        // Leaving the prompt at 380,220 brings the book back; since OPENED ends with one entry,
        // the map link was never opened.
        assertTrue(run("click 380 220").contains("screen: " + QuestBookScreen.class.getName()));
        assertTrue(run("click 211 249", "screen").contains("74,27 Hunter"), "the sign opens its quest");
        // The guide link on Welcome's panel also asks first through ConfirmLinkScreen, and 270,220
        // accepts it.
        assertTrue(run("/cq open q_welcome", "click 549 36").contains("ConfirmLinkScreen"));
        run("click 270 220");
        assertEquals(URI.create("https://example.com/guide"), ConfirmLinkScreen.OPENED.getLast());
        assertEquals(1, ConfirmLinkScreen.OPENED.size());
    }

    @Test
    @Order(6)
    void searchFindsByTitleAndIdButNotHiddenQuests() {
        String out = run("key J", "press F ctrl", "type tim", "screen");
        // Typing "tim" lists Timber at 432,26; clicking the result opens its panel and keeps the
        // search box open.
        assertTrue(out.contains("432,26 Timber"), out);
        out = run("click 450 30", "screen");
        assertTrue(out.contains("74,27 Timber") && out.contains("Search..."), out);
        // A quest id such as q_hunt is matched as well as a title.
        out = run("press ESC", "press F ctrl", "type q_hunt", "click 450 30", "screen");
        assertTrue(out.contains("74,27 Hunter"), out);
        out = run("press ESC", "press F ctrl", "type grove", "screen");
        // The hidden quest stays out of results even when its title matches.
        assertFalse(out.contains("Hidden Grove"), out);
    }

    @Test
    @Order(7)
    void panelPagesAndDependencyJumps() {
        // O turns Welcome's panel to page 2 of 2 and P back to page 1, where Timber is listed at
        // 62,153 as a dependent.
        String out = run("/cq open q_welcome", "press O", "screen");
        assertTrue(out.contains("Second page") && out.contains("2 / 2") && !out.contains("Tasks are on the right."), out);
        out = run("press P", "screen");
        assertTrue(out.contains("Tasks are on the right.") && out.contains("1 / 2") && out.contains("62,153 Timber"), out);
        // Clicking a listed quest jumps to it: Timber's panel lists Welcome at 62,87 and an entry
        // drawn as ??? at 62,115; clicking Welcome jumps back.
        out = run("click 70 156", "screen");
        assertTrue(out.contains("74,27 Timber") && out.contains("62,87 Welcome") && out.contains("62,115 ???"), out);
        assertTrue(run("click 70 90", "screen").contains("74,27 Welcome"));
    }

    @Test
    @Order(8)
    void submitThenClaimAllFromThePanel() {
        // Submitting Welcome's task sends submit_task and raises the completion toast.
        String out = run("/cq open q_welcome", "click 560 82");
        assertTrue(out.contains("submit_task") && out.contains("toast: Quest completed! | Welcome"), out);
        out = run("screen");
        assertTrue(out.contains("574,58 1/1") && out.contains("533,326 Claim All"), out);
        // Claim All takes every reward at once, bread x3 and 50 XP in a single toast, and leaves
        // no Claim control behind.
        out = run("click 545 328");
        assertTrue(out.contains("toast: Rewards received | [minecraft:bread] | 3 | 50 XP"), out);
        assertFalse(run("screen").contains("Claim"));
    }

    @Test
    @Order(9)
    void claimOneRewardAndAChoiceReward() {
        // On q_farm the 560,124 spot claims one reward with claim_reward rather than claim_all.
        run("/cq open q_farm", "click 560 82");
        String out = run("click 560 124");
        assertTrue(out.contains("claim_reward") && out.contains("Rewards received | [minecraft:wheat_seeds] | 8"), out);
        // The logs let q_wood's task be submitted; claiming its choice reward opens ChoiceScreen,
        // and picking Axe returns to the book with a wooden axe.
        out = run("give oak_log 4", "/cq open q_wood", "click 560 82", "click 560 124", "screen");
        assertTrue(out.contains("screen: " + ChoiceScreen.class.getName()) && out.contains("311,189 Axe"), out);
        out = run("click 320 173", "click 300 228");
        assertTrue(out.contains("Rewards received | [minecraft:wooden_axe]") && open(), out);
    }

    @Test
    @Order(10)
    void claimAllFromQuestMenuAndTopBar() {
        // Two zombie kills finish q_hunt; its canvas menu at 384,192 then offers claim all, which
        // sends claim_all.
        run("kill zombie", "kill zombie", "/cq open q_hunt", "click 560 106", "press ESC");
        String out = run("click 384 192 3", "click 410 223");
        assertTrue(out.contains("claim_all") && out.contains("Rewards received | [minecraft:iron_ingot] | 2"), out);
        // Finishing q_mine completes the Mining chapter, and the top-bar 574,12 button claims what
        // is left with claim_all.
        out = run("give cobblestone 8", "/cq open q_mine", "click 560 82", "press ESC");
        assertTrue(out.contains("Chapter completed! | Mining"), out);
        out = run("click 574 12");
        assertTrue(out.contains("claim_all") && out.contains("Rewards received | [minecraft:torch] | 8"), out);
    }

    @Test
    @Order(11)
    void topBarEmergencyItemsTeamAndEditMode() {
        // With every reward claimed earlier, the same 574,12 spot now gives bread, the fixture's
        // emergency items by this test's name.
        assertTrue(run("key J", "click 574 12").contains("Rewards received | [minecraft:bread] | 4"));
        assertTrue(run("click 592 12").contains("TeamScreen"));
        assertTrue(run("press ESC").contains("screen: " + QuestBookScreen.class.getName()));
        // 610,12 toggles edit mode, checked on the client and by the right-click hint, and a
        // second click turns it off.
        String out = run("click 610 12", "screen");
        assertTrue(ClientQuests.editing() && out.contains("Right-click for options"), out);
        run("click 610 12");
        assertFalse(ClientQuests.editing());
    }

    @Test
    @Order(12)
    void completedChaptersLeaveTheSidebarWhenTheConfigSaysSo() throws IOException {
        // With completed chapters hidden, the sidebar shows only Getting Started: Farming and
        // Mining, done in earlier tests, go, and the Basics heading goes with them.
        Files.writeString(CoreConfig.dir().resolve("client.toml"), "[quest_book]\nshow_completed_chapters = false\n");
        CoreConfig.loadClient();
        String out = run("key J", "screen");
        assertTrue(out.contains("154,3 Getting Started") && !out.contains("Farming") && !out.contains("Mining")
                && !out.contains("Basics"), out);
        // Empties the client file and reloads so the override no longer applies.
        Files.writeString(CoreConfig.dir().resolve("client.toml"), "");
        CoreConfig.loadClient();
    }
}
