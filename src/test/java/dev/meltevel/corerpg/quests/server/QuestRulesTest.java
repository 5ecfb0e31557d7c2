/*
 * Builds one book in two chapters for a single game shared by every test, then plays the quest
 * rules through the client payloads and /cq commands. The helpers submit, claim and has wrap the
 * common steps: submit a task, claim a reward, search the output. Listeners registered before the
 * start record every quest event in EVENTS. Progress and team membership carry over from one test
 * to the next, with no reset between them. Every quest in the rules chapter is optional, which
 * lets completing the one required quest in the final chapter finish the whole book.
 */
package dev.meltevel.corerpg.quests.server;

import static dev.meltevel.corerpg.quests.BookBuilder.done;
import static dev.meltevel.corerpg.quests.BookBuilder.progress;
import static dev.meltevel.corerpg.quests.BookBuilder.send;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.meltevel.corerpg.quests.BookBuilder;
import dev.meltevel.corerpg.quests.StandInGame;
import dev.meltevel.corerpg.quests.api.CoreQuestsEvents;
import dev.meltevel.corerpg.quests.book.AutoclaimMode;
import dev.meltevel.corerpg.quests.book.DependencyMode;
import dev.meltevel.corerpg.quests.book.Quest;
import dev.meltevel.corerpg.quests.book.Tristate;
import dev.meltevel.corerpg.quests.network.Payloads;
import dev.meltevel.corerpg.quests.reward.types.CustomReward;
import dev.meltevel.corerpg.quests.reward.types.ItemReward;
import dev.meltevel.corerpg.quests.task.TaskTypes;
import dev.meltevel.corerpg.quests.task.types.CustomTask;
import dev.meltevel.corerpg.quests.task.types.ItemTask;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The quest rules as the engine applies them in play: dependencies, task order, autoclaim, teams, repeats, locks. */
class QuestRulesTest {
    /**
     * EVENTS is static and never cleared, so it gathers events from every test; checks on it
     * therefore use contains, not an exact list.
     */
    static final List<String> EVENTS = new ArrayList<>();

    /**
     * Adds an item reward that gives a single unit of the given item.
     */
    static ItemReward item(BookBuilder b, Quest q, String id, Item item) {
        ItemReward r = b.reward(q, id, new ItemReward());
        r.item = new ItemStack(item);
        return r;
    }

    /**
     * Makes an optional quest with one checkmark task named id_t. Sending a SubmitTask for that
     * name completes the task once the quest's dependencies allow it.
     */
    static Quest check(BookBuilder b, String id, String... deps) {
        Quest q = b.quest(id, deps);
        q.optional = true;
        b.task(q, id + "_t", TaskTypes.CHECKMARK.create());
        return q;
    }

    static CustomTask custom(BookBuilder b, Quest q, String key) {
        CustomTask t = b.task(q, "k_" + key, TaskTypes.CUSTOM.create());
        t.key = key;
        return t;
    }

    @BeforeAll
    static void start() {
        // The listeners must be registered before the game starts, so that no event from the first
        // test is missed.
        CoreQuestsEvents.QUEST_STARTED.register((t, q, p) -> EVENTS.add("started " + q.id()));
        CoreQuestsEvents.TASK_COMPLETED.register((t, k, p) -> EVENTS.add("task " + k.id()));
        CoreQuestsEvents.QUEST_COMPLETED.register((t, q, p) -> EVENTS.add("completed " + q.id()));
        CoreQuestsEvents.CHAPTER_COMPLETED.register((t, c, p) -> EVENTS.add("chapter " + c.id()));
        CoreQuestsEvents.REWARD_CLAIMED.register((p, r) -> EVENTS.add("claimed " + r.id()));
        CoreQuestsEvents.CUSTOM_REWARD.register((p, r) -> EVENTS.add("custom " + r.key));
        CoreQuestsEvents.STAGE_CHANGED.register((t, s, a) -> EVENTS.add("stage " + s + " " + a));
        CoreQuestsEvents.PLAYER_TEAM_CHANGED.register((p, f, t) -> EVENTS.add("team " + t.name()));
        StandInGame.start(book -> {
            BookBuilder b = new BookBuilder(book);
            // The two bread registered here are what the emergency_items command later hands out.
            book.emergencyItems.add(new ItemStack(Items.BREAD, 2));
            b.chapter("rules");
            check(b, "a");
            check(b, "b");
            Quest c = b.quest("c");
            c.optional = true;
            // Quest c needs 2 points on its custom task. The test gives it only one, which starts
            // c without completing it.
            custom(b, c, "c").value = 2;
            check(b, "all", "a", "b");
            // The quest one completes once either a or b has completed; all needs both.
            check(b, "one", "a", "b").dependencyMode = DependencyMode.ONE_COMPLETED;
            // The quest min2 needs any 2 of its three dependencies. Quest c never completes, so a
            // and b together satisfy it.
            check(b, "min2", "a", "b", "c").minRequiredDependencies = 2;
            // In ALL_STARTED mode it is enough for c to be started, which one custom point does.
            check(b, "started", "c").dependencyMode = DependencyMode.ALL_STARTED;
            Quest chain = b.quest("chain", "all");
            chain.optional = true;
            // The chain quest needs a stick and depends on all. The dependency test gives the
            // stick before all completes.
            b.task(chain, "chain_t", TaskTypes.ITEM.create()).item = new ItemStack(Items.STICK);
            // The fork quest lets only one dependent complete, so left and right become exclusive
            // branches.
            check(b, "fork").maxCompletableDependents = 1;
            check(b, "left", "fork");
            check(b, "right", "fork");
            Quest seq = b.quest("seq");
            seq.optional = true;
            // With sequential tasks, progress on s2 counts only after s1 is done.
            seq.requireSequentialTasks = Tristate.TRUE;
            custom(b, seq, "s1");
            custom(b, seq, "s2");
            Quest opt = check(b, "opt");
            // The opt quest also gets an optional custom task that the test never progresses.
            custom(b, opt, "never").optionalTask = true;
            item(b, check(b, "auto"), "r_auto", Items.APPLE).autoclaim = AutoclaimMode.ENABLED;
            item(b, check(b, "silent"), "r_silent", Items.BREAD).autoclaim = AutoclaimMode.INVISIBLE;
            Quest team = check(b, "team");
            // r_team is claimed once for the whole team, while r_each can be claimed by each
            // player.
            item(b, team, "r_team", Items.GOLD_INGOT).teamReward = Tristate.TRUE;
            item(b, team, "r_each", Items.IRON_INGOT);
            Quest rep = b.quest("rep");
            rep.optional = true;
            rep.repeatable = true;
            // The cooldown is 1; the repeat test waits 1.1 s before the third try succeeds.
            rep.repeatCooldown = 1;
            custom(b, rep, "rep");
            item(b, rep, "r_rep", Items.EMERALD);
            item(b, check(b, "locked"), "r_locked", Items.DIAMOND);
            b.chapter("final");
            Quest last = b.quest("last");
            b.task(last, "last_t", TaskTypes.CHECKMARK.create());
            b.reward(last, "r_last", new CustomReward()).key = "prize";
        });
    }

    /**
     * Sends the task submission as the client would, then runs one tick so the server handles it,
     * and returns that tick's output.
     */
    static List<String> submit(String task) {
        send(new Payloads.SubmitTask(task));
        return StandInGame.run("tick");
    }

    /**
     * Claims the reward with -1 as the second argument, then prints the inventory with "inv" so
     * callers can look for the item.
     */
    static List<String> claim(String reward) {
        send(new Payloads.ClaimReward(reward, -1));
        return StandInGame.run("tick", "inv");
    }

    static boolean has(List<String> out, String text) {
        return out.stream().anyMatch(l -> l.contains(text));
    }

    /**
     * Trace: before a and b are done, every submit is refused and not remembered. After a, one
     * completes but all does not. After b, min2 (2 of 3) and all complete, and chain completes
     * with them because the stick is already held. Finally, one custom point on c starts it, which
     * satisfies started.
     */
    @Test
    void dependencyModesAndCascade() {
        StandInGame.run("give stick");
        submit("all_t");
        submit("one_t");
        submit("started_t");
        assertFalse(done("all") || done("one") || done("started") || done("chain"), "locked by their dependencies");
        submit("a_t");
        submit("one_t");
        submit("all_t");
        assertTrue(done("one"));
        assertFalse(done("all"));
        submit("b_t");
        submit("min2_t");
        submit("all_t");
        assertTrue(done("all") && done("min2"));
        assertTrue(done("chain"), "the carried stick counts once its dependency completes");
        StandInGame.run("/cq custom @s c 1");
        submit("started_t");
        assertTrue(done("started"));
    }

    @Test
    void exclusiveBranchesSequentialAndOptionalTasks() {
        // Trace: left completes first and uses up the fork's one allowed dependent, so right stays
        // incomplete.
        submit("fork_t");
        submit("left_t");
        submit("right_t");
        assertTrue(done("left"));
        assertFalse(done("right"), "the fork lets one branch complete");

        // A point on s2 before s1 is done is dropped, not held for later, so s2 needs a second
        // point after s1.
        StandInGame.run("/cq custom @s s2 1");
        assertEquals(0, progress("k_s2"), "s2 waits for s1");
        StandInGame.run("/cq custom @s s1 1", "/cq custom @s s2 1");
        assertTrue(done("seq"));

        submit("opt_t");
        assertTrue(done("opt"), "the optional task is not needed");
    }

    @Test
    void autoclaimEnabledToastsAndInvisibleIsSilent() {
        // ENABLED autoclaim shows the "Rewards received" toast; INVISIBLE gives the items with no
        // toast. Both items still reach the inventory.
        List<String> out = submit("auto_t");
        assertTrue(has(out, "Rewards received"), String.join("\n", out));
        out = submit("silent_t");
        assertFalse(has(out, "Rewards received"), String.join("\n", out));
        out = StandInGame.run("inv");
        assertTrue(has(out, "minecraft:apple") && has(out, "minecraft:bread"));
    }

    @Test
    void teamRewardIsClaimedOncePerTeam() {
        // Dev creates Crew through the payload, and Bob joins with the accept command. Dev stays
        // in Crew after this test, so later tests run on the team's progress.
        send(new Payloads.TeamAction("create", "Crew"));
        StandInGame.run("join Bob");
        send(new Payloads.TeamAction("invite", "Bob"));
        StandInGame.run("as Bob", "/team accept Crew", "as Dev");
        assertTrue(EVENTS.contains("team Crew"));
        submit("team_t");
        claim("r_team");
        claim("r_each");
        ServerPlayer bob = StandInGame.server().getPlayerList().getPlayerByName("Bob");
        ServerQuests sq = ServerQuests.get();
        // Bob's claim of r_team fails because Dev already took it for the team, while r_each still
        // pays Bob.
        assertFalse(sq.engine().claim(bob, "r_team", -1), "the team already has it");
        assertTrue(sq.engine().claim(bob, "r_each", -1));
        StandInGame.run("as Bob", "leave");
    }

    @Test
    void repeatableQuestResetsAfterClaimAndWaitsForItsCooldown() throws InterruptedException {
        StandInGame.run("/cq custom @s rep 1");
        assertTrue(done("rep"));
        claim("r_rep");
        assertFalse(done("rep"), "claiming everything resets it");
        StandInGame.run("/cq custom @s rep 1");
        assertFalse(done("rep"), "on cooldown");
        Thread.sleep(1100);
        StandInGame.run("/cq custom @s rep 1");
        assertTrue(done("rep"));
    }

    @Test
    void lockedProgressAndBlockedRewardsAndEmergencyItems() {
        StandInGame.run("/cq lock @s true");
        submit("locked_t");
        assertFalse(done("locked"));
        StandInGame.run("/cq lock @s false", "/cq block_rewards @s true");
        submit("locked_t");
        assertTrue(done("locked"));
        assertFalse(has(claim("r_locked"), "minecraft:diamond"));
        StandInGame.run("/cq block_rewards @s false");
        assertTrue(has(claim("r_locked"), "minecraft:diamond"));

        // The first call hands out the two bread. The second run prints an overlay line and no
        // stack of 4, so no further bread was added.
        assertTrue(has(StandInGame.run("/cq emergency_items", "inv"), "2 minecraft:bread"));
        List<String> out = StandInGame.run("/cq emergency_items", "inv");
        assertTrue(has(out, "overlay") && !has(out, "4 minecraft:bread"), String.join("\n", out));
    }

    @Test
    void chapterAndBookCompletionToastsAndEvents() {
        // Submitting last completes the final chapter and the book together, and the events for
        // the whole sequence are then looked up in EVENTS.
        List<String> out = submit("last_t");
        assertTrue(has(out, "Chapter completed!") && has(out, "Book completed!"), String.join("\n", out));
        claim("r_last");
        StandInGame.run("/cq stage add @s vip");
        assertTrue(EVENTS.containsAll(List.of("started last", "task last_t", "completed last", "chapter final",
                "claimed r_last", "custom prize", "stage vip true")), EVENTS.toString());
    }
}
