/*
 * Registers a fixed list of quest-engine tests that each build a one-chapter quest book in memory
 * with Builder, install it into the running ServerQuests instance along with a fresh player, and
 * then drive real game actions. Those actions include giving items, killing, breaking and placing
 * blocks, submitting tasks and claiming rewards. Results are read back through the small static
 * helpers progress(), completed() and count(), which look state up through the player's team and
 * inventory. all() wraps every test body with add(), so all tests share one structure name and one
 * limit. engine() starts ServerQuests on first use, and every test body finishes by passing all
 * the players it created to leave().
 */
package dev.meltevel.corerpg.quests.gametest;

import dev.meltevel.corerpg.quests.book.AutoclaimMode;
import dev.meltevel.corerpg.quests.book.Chapter;
import dev.meltevel.corerpg.quests.book.Quest;
import dev.meltevel.corerpg.quests.book.QuestBook;
import dev.meltevel.corerpg.quests.book.Tristate;
import dev.meltevel.corerpg.quests.progress.QuestRecord;
import dev.meltevel.corerpg.quests.progress.TeamProgress;
import dev.meltevel.corerpg.quests.registry.ModRegistry;
import dev.meltevel.corerpg.quests.reward.Reward;
import dev.meltevel.corerpg.quests.reward.types.ItemReward;
import dev.meltevel.corerpg.quests.reward.types.StageReward;
import dev.meltevel.corerpg.quests.server.ServerQuests;
import dev.meltevel.corerpg.quests.task.Ref;
import dev.meltevel.corerpg.quests.task.Task;
import dev.meltevel.corerpg.quests.task.TaskTypes;
import dev.meltevel.corerpg.quests.task.types.AdvancementTask;
import dev.meltevel.corerpg.quests.task.types.BreakBlockTask;
import dev.meltevel.corerpg.quests.task.types.CheckmarkTask;
import dev.meltevel.corerpg.quests.task.types.ItemEventTask;
import dev.meltevel.corerpg.quests.task.types.ItemTask;
import dev.meltevel.corerpg.quests.task.types.KillTask;
import dev.meltevel.corerpg.quests.task.types.LocationTask;
import dev.meltevel.corerpg.quests.task.types.PlaceBlockTask;
import dev.meltevel.corerpg.quests.task.types.StageTask;
import dev.meltevel.corerpg.quests.team.Team;
import dev.meltevel.corerpg.quests.team.TeamException;
import dev.meltevel.corerpg.quests.vein.VeinMining;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.class_1268;
import net.minecraft.class_1299;
import net.minecraft.class_1542;
import net.minecraft.class_1642;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1838;
import net.minecraft.class_1934;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_4516;
import net.minecraft.class_4529;
import net.minecraft.class_6303;
import net.minecraft.class_8779;

/**
 * Game tests run on a live server with real players, blocks and entities.
 *
 * <p>Every test builds its own {@link QuestBook} in memory and installs it
 * through {@link ServerQuests#replaceBookForTesting} instead of touching the
 * on-disk book.
 *
 * <p>Players are moved to a spot over the structure's floor right after joining.
 */
public final class QuestGameTests {

  /**
   * Structure name given to every test definition, so all tests share one layout; every block
   * offset and position used below refers to it.
   */
  private static final String TEMPLATE = "corerpg_quests:gametest";
  /**
   * Limit handed to every test definition by add(); it is the same for all sixteen tests.
   */
  private static final int TIMEOUT = 100;

  /**
   * Only static members; the class is never instantiated.
   */
  private QuestGameTests() {}

  /**
   * Each entry pairs a short name with a test body, and add() turns the name into both ids, so
   * "kill" becomes corerpg_quests_kill and corerpg_quests.kill; two entries with the same name
   * would produce identical ids.
   */
  @class_6303
  public static Collection<class_4529> all() {
    List<class_4529> tests = new ArrayList<>();
    add(tests, "item_detection", QuestGameTests::itemDetection);
    add(tests, "item_hand_in", QuestGameTests::itemHandIn);
    add(tests, "kill", QuestGameTests::kill);
    add(tests, "break_block", QuestGameTests::breakBlock);
    add(tests, "place_block", QuestGameTests::placeBlock);
    add(tests, "craft", QuestGameTests::craft);
    add(tests, "advancement", QuestGameTests::advancement);
    add(tests, "location_polling", QuestGameTests::locationPolling);
    add(tests, "dependency_cascade", QuestGameTests::dependencyCascade);
    add(tests, "reward_claim", QuestGameTests::rewardClaim);
    add(tests, "autoclaim", QuestGameTests::autoclaim);
    add(tests, "team_rewards", QuestGameTests::teamRewards);
    add(tests, "repeatable", QuestGameTests::repeatable);
    add(tests, "stage_reward_unlocks_stage_task", QuestGameTests::stageReward);
    add(tests, "smart_filter", QuestGameTests::smartFilter);
    add(tests, "vein_mining", QuestGameTests::veinMining);
    return tests;
  }

  /**
   * The prefixes, TEMPLATE, TIMEOUT, 0L and true are fixed here, so only the name and body differ
   * between tests.
   */
  private static void add(List<class_4529> tests, String name, Consumer<class_4516> body) {
    tests.add(new class_4529(
        "corerpg_quests_" + name,
        "corerpg_quests." + name,
        TEMPLATE,
        TIMEOUT,
        0L,
        true,
        body));
  }

  /**
   * Every test reaches the engine through here, so whichever test runs first triggers the start-up
   * and later tests reuse the same instance.
   */
  private static ServerQuests engine(class_4516 h) {
    ServerQuests sq = ServerQuests.getOrNull();
    if (sq == null) {
      // Started against the server that owns the test's world, then fetched again below.
      ServerQuests.onServerStarting(h.method_35943().method_8503());
      sq = ServerQuests.getOrNull();
    }
    return sq;
  }

  /** A fresh book holding a single chapter, plus the knobs tests care about. */
  private static final class Builder {
    /**
     * Each Builder owns its own book, so tests never see each other's quests.
     */
    final QuestBook book = new QuestBook();
    /**
     * The chapter is created with the book and also added to book.chapters in the constructor;
     * quest() puts every quest into this one chapter.
     */
    final Chapter chapter = new Chapter(book);

    /**
     * The chapter id "gt_chapter" is the key dependencyCascade passes to chapterCompleted.
     * giveBookOnFirstJoin is off and detectionDelay is 1 for every test book, and the item and
     * filter tests rely on detection having run by their first scheduled check.
     */
    Builder() {
      chapter.setIdInternal("gt_chapter");
      book.chapters.add(chapter);
      book.giveBookOnFirstJoin = false;
      book.detectionDelay = 1;
    }

    /**
     * Dependencies are copied into an ArrayList because List.of returns an immutable list; a quest
     * built with no ids gets an empty list. Quests are appended to the chapter in call order.
     */
    Quest quest(String id, String... deps) {
      Quest q = new Quest(chapter);
      q.setIdInternal(id);
      q.dependencies = new ArrayList<>(List.of(deps));
      chapter.quests.add(q);
      return q;
    }

    <T extends Task> T task(Quest q, String id, T task) {
      // Links the task both ways: the back-pointer to its quest and the entry in the quest's task
      // list. Tests later look tasks up by this id in submit and taskProgress.
      task.setIdInternal(id);
      task.quest = q;
      q.tasks.add(task);
      return task;
    }

    /**
     * Checkmark tasks in these tests complete only through engine().submit.
     */
    CheckmarkTask check(Quest q, String id) {
      return task(q, id, TaskTypes.CHECKMARK.create());
    }

    /**
     * The item is wrapped in a one-item stack; the amount the task asks for lives in count, not in
     * the stack size.
     */
    ItemTask item(Quest q, String id, class_1792 item, long count) {
      ItemTask t = task(q, id, TaskTypes.ITEM.create());
      t.item = new class_1799(item);
      t.count = count;
      return t;
    }

    <R extends Reward> R reward(Quest q, String id, R reward) {
      // Same two-way link as task(); the id set here is the one claim() is called with.
      reward.setIdInternal(id);
      reward.quest = q;
      q.rewards.add(reward);
      return reward;
    }

    /**
     * ItemReward is constructed directly rather than through a type registry like tasks, then
     * linked through reward().
     */
    ItemReward itemReward(Quest q, String id, class_1792 item, int count) {
      ItemReward r = new ItemReward();
      r.item = new class_1799(item);
      r.count = count;
      return reward(q, id, r);
    }

    /** Swap the book in, spawn a player over a floor, and return them. */
    class_3222 install(class_4516 h) {
      // The book is swapped in first, then the player is created and placed at (4.5, 2.0, 4.5),
      // the middle of a block above the floor.
      engine(h).replaceBookForTesting(book);
      class_3222 player = h.method_51891();
      player.method_29495(h.method_35978(new class_243(4.5, 2.0, 4.5)));
      return player;
    }
  }

  /**
   * Goes player to team to team progress, so party members read one shared TeamProgress, which
   * teamRewards relies on. It calls getOrNull directly rather than engine(), so it is only used
   * after install() has run.
   */
  private static TeamProgress progress(class_3222 player) {
    ServerQuests sq = ServerQuests.getOrNull();
    return sq.progress(sq.teamOf(player));
  }

  /**
   * Completion is read from the team's progress, not from the player alone.
   */
  private static boolean completed(class_3222 player, String questId) {
    return progress(player).isQuestCompleted(questId);
  }

  /**
   * Sums stack sizes over every slot holding the item, so split stacks add up: 2 ingots plus 1
   * given later count as 3 whether or not they merged.
   */
  private static int count(class_3222 player, class_1792 item) {
    int n = 0;
    for (int i = 0; i < player.method_31548().method_5439(); i++) {
      class_1799 stack = player.method_31548().method_5438(i);
      if (stack.method_31574(item)) n += stack.method_7947();
    }
    return n;
  }

  /**
   * Every test body ends by calling this with all the players it created.
   */
  private static void leave(class_4516 h, class_3222... players) {
    for (class_3222 player : players) {
      h.method_35943().method_8503().method_3760().method_14611(player);
    }
  }

  /**
   * All items handed to players go through here, so the follow-up call on field_7498 happens after
   * every insertion.
   */
  private static void give(class_3222 player, class_1799 stack) {
    player.method_31548().method_7394(stack);
    player.field_7498.method_7623();
  }

  // ---- item tasks -----------------------------------------------------------

  /** Detection only counts what is carried: 2 of 3 ingots, then the 3rd. */
  private static void itemDetection(class_4516 h) {
    Builder b = new Builder();
    Quest q = b.quest("gt_iron");
    b.item(q, "gt_iron_t", class_1802.field_8620, 3);
    class_3222 player = b.install(h);

    // Two of the three ingots the task needs.
    give(player, new class_1799(class_1802.field_8620, 2));

    // With 2 carried, progress must read exactly 2 and the quest must still be open; the third
    // ingot is then given for the later check.
    h.method_35951(3L, () -> {
      h.method_46226(progress(player).taskProgress("gt_iron_t") == 2, "2 of 3 ingots counted, got "
          + progress(player).taskProgress("gt_iron_t"));
      h.method_49994(completed(player, "gt_iron"), "not complete with 2 of 3");

      give(player, new class_1799(class_1802.field_8620, 1));
    });

    // After the third ingot the quest completes, and the inventory still holds 3, proving
    // detection only reads what is carried.
    h.method_35951(6L, () -> {
      h.method_46226(completed(player, "gt_iron"), "the item task completes once 3 ingots are carried");
      h.method_46226(count(player, class_1802.field_8620) == 3, "detection must not take the items");
      leave(h, player);
      h.method_36036();
    });
  }

  /** consumeItems takes the items and keeps the progress across hand-ins. */
  private static void itemHandIn(class_4516 h) {
    Builder b = new Builder();
    Quest q = b.quest("gt_gold");
    ItemTask task = b.item(q, "gt_gold_t", class_1802.field_8695, 5);
    // With consumeItems set, carrying items no longer advances the task; progress stays 0 until
    // submit is called, as the first check asserts.
    task.consumeItems = Tristate.TRUE;
    class_3222 player = b.install(h);

    give(player, new class_1799(class_1802.field_8695, 3));

    h.method_35951(3L, () -> {
      h.method_46226(progress(player).taskProgress("gt_gold_t") == 0, "consuming tasks do not auto-detect");

      // The 3 carried are fewer than the 5 needed, so all are taken and progress becomes 3.
      engine(h).engine().submit(player, "gt_gold_t");
      h.method_46226(count(player, class_1802.field_8695) == 0, "all 3 handed in");
      h.method_46226(progress(player).taskProgress("gt_gold_t") == 3, "progress kept between hand-ins");

      // Four more are given but only 5 - 3 = 2 are still needed, so submit takes 2 and leaves 2 in
      // the inventory while progress reaches 5.
      give(player, new class_1799(class_1802.field_8695, 4));
      engine(h).engine().submit(player, "gt_gold_t");
      h.method_46226(count(player, class_1802.field_8695) == 2,
          "only the 2 still needed are taken, " + count(player, class_1802.field_8695) + " left");
      h.method_46226(completed(player, "gt_gold"), "quest complete after 5");

      leave(h, player);
      h.method_36036();
    });
  }

  // ---- world tasks ----------------------------------------------------------

  private static void kill(class_4516 h) {
    Builder b = new Builder();
    Quest q = b.quest("gt_kill");
    KillTask task = b.task(q, "gt_kill_t", TaskTypes.KILL.create());
    // Ref built with the flag false, unlike the tag lookup in veinMining.
    task.entity = new Ref(class_2960.method_60656("zombie"), false);
    // Two kills needed.
    task.value = 2;

    // A second quest for skeletons with its value left unset; its progress must stay 0 while
    // zombies die.
    Quest other = b.quest("gt_kill_skeleton");
    KillTask skeleton = b.task(other, "gt_kill_skeleton_t", TaskTypes.KILL.create());
    skeleton.entity = new Ref(class_2960.method_60656("skeleton"), false);

    class_3222 player = b.install(h);
    // Spawns zombies at offsets x=2 and x=4 and deals 1000 damage credited to the player, enough
    // that each must be dead.
    for (int i = 0; i < 2; i++) {
      class_1642 zombie = h.method_35964(class_1299.field_6051, new class_2338(2 + i * 2, 2, 2));
      zombie.method_5643(player.method_48923().method_48802(player), 1000.0F);
      h.method_46226(zombie.method_29504(), "zombie should be dead");
    }
    // Checked straight after the loop with no scheduled delay, so kills must be recorded as they
    // happen.
    h.method_46226(completed(player, "gt_kill"), "two zombie kills complete the task");
    h.method_46226(progress(player).taskProgress("gt_kill_skeleton_t") == 0, "zombies do not count for a skeleton task");
    leave(h, player);
    h.method_36036();
  }

  /** Only dirt counts: breaking cobblestone must not step progress. */
  private static void breakBlock(class_4516 h) {
    Builder b = new Builder();
    Quest q = b.quest("gt_dig");
    BreakBlockTask task = b.task(q, "gt_dig_t", TaskTypes.BREAK_BLOCK.create());
    task.block = new Ref(class_2960.method_60656("dirt"), false);
    task.value = 2;
    class_3222 player = b.install(h);

    // Two dirt blocks and one cobblestone in the same row, two blocks apart.
    class_2338 a = new class_2338(1, 2, 1);
    class_2338 c = new class_2338(3, 2, 1);
    class_2338 stone = new class_2338(5, 2, 1);
    h.method_35984(a, class_2246.field_10566);
    h.method_35984(c, class_2246.field_10566);
    h.method_35984(stone, class_2246.field_10445);

    // Cobblestone is broken first so a wrongly counted block shows up before any dirt has counted.
    h.method_46226(player.field_13974.method_14266(h.method_36052(stone)), "break cobblestone");
    h.method_46226(progress(player).taskProgress("gt_dig_t") == 0, "cobblestone does not count");
    h.method_46226(player.field_13974.method_14266(h.method_36052(a)), "break dirt 1");
    // Progress is checked after each break, so each dirt block must add exactly one.
    h.method_46226(progress(player).taskProgress("gt_dig_t") == 1, "one dirt counted");
    h.method_46226(player.field_13974.method_14266(h.method_36052(c)), "break dirt 2");
    h.method_35972(class_2246.field_10124, c);

    // The second dirt block brings progress to the required 2.
    h.method_46226(completed(player, "gt_dig"), "two dirt blocks complete the task");
    leave(h, player);
    h.method_36036();
  }

  /** The bot places a real block, then the task completes from that block. */
  private static void placeBlock(class_4516 h) {
    Builder b = new Builder();
    Quest q = b.quest("gt_build");
    PlaceBlockTask task = b.task(q, "gt_build_t", TaskTypes.PLACE_BLOCK.create());
    task.block = new Ref(class_2960.method_60656("oak_planks"), false);

    class_3222 player = b.install(h);
    // The player holds a stack of 4 in the main hand for the placement below.
    player.method_6122(class_1268.field_5808, new class_1799(class_1802.field_8118, 4));
    // The floor block under offset (2,2,2).
    class_2338 floor = h.method_36052(new class_2338(2, 1, 2));
    // The hit is the middle of the floor's top face, 0.5 above its centre, so using the item
    // places a block at (2,2,2).
    class_3965 hit = new class_3965(
        class_243.method_24953(floor).method_1031(0.0, 0.5, 0.0), class_2350.field_11036, floor, false);
    // Placement goes through the normal item-use path with the player as user, the same route a
    // real click takes.
    player.method_6047().method_7981(new class_1838(player, class_1268.field_5808, hit));

    h.method_35972(class_2246.field_10161, new class_2338(2, 2, 2));
    h.method_46226(completed(player, "gt_build"), "placing oak planks completes the task");
    leave(h, player);
    h.method_36036();
  }

  private static void craft(class_4516 h) {
    Builder b = new Builder();
    Quest q = b.quest("gt_craft");
    ItemEventTask task = b.task(q, "gt_craft_t", TaskTypes.CRAFT.create());
    // Eight crafted items of this kind complete the task.
    task.item = new class_1799(class_1802.field_8600);
    task.count = 8;
    class_3222 player = b.install(h);

    // Each call reports 4 items for the player: two calls with this item give 8, and the call with
    // a different item between them must leave progress at 4.
    new class_1799(class_1802.field_8600, 4).method_7982(h.method_35943(), player, 4);
    h.method_46226(progress(player).taskProgress("gt_craft_t") == 4, "4 sticks counted");
    new class_1799(class_1802.field_8810, 4).method_7982(h.method_35943(), player, 4);
    h.method_46226(progress(player).taskProgress("gt_craft_t") == 4, "torches do not count");
    new class_1799(class_1802.field_8600, 4).method_7982(h.method_35943(), player, 4);
    h.method_46226(completed(player, "gt_craft"), "8 sticks complete the task");
    leave(h, player);
    h.method_36036();
  }

  /** Awarding the story/root criterion completes the advancement task. */
  private static void advancement(class_4516 h) {
    Builder b = new Builder();
    Quest q = b.quest("gt_adv");
    AdvancementTask task = b.task(q, "gt_adv_t", TaskTypes.ADVANCEMENT.create());
    task.advancement = class_2960.method_60656("story/root");
    class_3222 player = b.install(h);

    // The advancement is fetched from the server first so a missing one fails here with a clear
    // message instead of at the award.
    class_8779 holder = h.method_35943().method_8503().method_3851().method_12896(task.advancement);
    h.method_46226(holder != null, "story/root exists");
    h.method_49994(completed(player, "gt_adv"), "not earned yet");
    // Awarding the "crafting_table" criterion alone must be enough to complete the task.
    player.method_14236().method_12878(holder, "crafting_table");
    h.method_46226(completed(player, "gt_adv"), "earning the advancement completes the task");
    leave(h, player);
    h.method_36036();
  }

  /**
   * Location detection is polled, so the test moves the player from outside
   * the box to inside it and waits for each position to be noticed.
   */
  private static void locationPolling(class_4516 h) {
    Builder b = new Builder();
    Quest q = b.quest("gt_loc");
    LocationTask task = b.task(q, "gt_loc_t", TaskTypes.LOCATION.create());
    // The box starts at offset (5,2,5) and spans 2 by 3 by 2; the dimension is the test world's
    // own.
    class_2338 corner = h.method_36052(new class_2338(5, 2, 5));
    task.dimension = h.method_35943().method_27983().method_29177();
    task.x = corner.method_10263();
    task.y = corner.method_10264();
    task.z = corner.method_10260();
    task.width = 2;
    task.height = 3;
    task.depth = 2;
    class_3222 player = b.install(h);

    // (1.5, 2, 1.5) lies outside the box, so the first check must find the quest open.
    player.method_29495(h.method_35978(new class_243(1.5, 2.0, 1.5)));
    h.method_35951(5L, () -> {
      h.method_49994(completed(player, "gt_loc"), "outside the box");
      // (5.5, 2, 5.5) falls inside the box; the later check gives polling time to notice it.
      player.method_29495(h.method_35978(new class_243(5.5, 2.0, 5.5)));
    });

    h.method_35951(10L, () -> {
      h.method_46226(completed(player, "gt_loc"), "inside the box");
      leave(h, player);
      h.method_36036();
    });
  }

  // ---- progression ----------------------------------------------------------

  /**
   * Locked quests make no progress; completing a dependency unlocks the next
   * quest, which completes at once if its item is already carried.
   */
  private static void dependencyCascade(class_4516 h) {
    Builder b = new Builder();
    Quest first = b.quest("gt_first");
    b.check(first, "gt_first_t");

    // Chains second after first and third after second, so only the first quest starts unlocked.
    Quest second = b.quest("gt_second", "gt_first");
    b.item(second, "gt_second_t", class_1802.field_8687, 1);

    Quest third = b.quest("gt_third", "gt_second");
    b.check(third, "gt_third_t");

    class_3222 player = b.install(h);
    // The emerald second needs is given before second is unlocked.
    give(player, new class_1799(class_1802.field_8687));

    h.method_35951(4L, () -> {
      // Although the emerald is carried, the locked quest must show no progress.
      h.method_49994(completed(player, "gt_second"), "locked quests do not progress in linear mode");
      h.method_46226(progress(player).taskProgress("gt_second_t") == 0, "no progress while locked");

      // Submitting a task of a still-locked quest must have no effect.
      engine(h).engine().submit(player, "gt_third_t");
      h.method_49994(completed(player, "gt_third"), "a locked checkmark cannot be ticked");

      // Completing first unlocks second, which completes in the same submit because its item is
      // already carried; third stays open until its own checkmark.
      engine(h).engine().submit(player, "gt_first_t");
      h.method_46226(completed(player, "gt_first"), "first done");
      h.method_46226(completed(player, "gt_second"),
          "second completes at once: the emerald is already carried");
      h.method_49994(completed(player, "gt_third"), "third waits for its checkmark");

      engine(h).engine().submit(player, "gt_third_t");
      h.method_46226(completed(player, "gt_third"), "third done");
      // All three quests done means the single chapter reports completion.
      h.method_46226(progress(player).chapterCompleted("gt_chapter") > 0, "chapter complete");

      leave(h, player);
      h.method_36036();
    });
  }

  // ---- rewards --------------------------------------------------------------

  private static void rewardClaim(class_4516 h) {
    Builder b = new Builder();
    Quest q = b.quest("gt_claim");
    b.check(q, "gt_claim_t");
    b.itemReward(q, "gt_claim_r", class_1802.field_8477, 3);
    class_3222 player = b.install(h);

    // The third argument is -1 in every claim call in these tests; before the quest is complete,
    // claim returns false.
    h.method_49994(engine(h).engine().claim(player, "gt_claim_r", -1), "cannot claim before completion");
    engine(h).engine().submit(player, "gt_claim_t");

    // One successful claim gives exactly 3; a second claim returns false and the count stays 3.
    h.method_46226(engine(h).engine().claim(player, "gt_claim_r", -1), "claim works");
    h.method_46226(count(player, class_1802.field_8477) == 3, "3 diamonds given");
    h.method_49994(engine(h).engine().claim(player, "gt_claim_r", -1), "cannot claim twice");
    h.method_46226(count(player, class_1802.field_8477) == 3, "still 3 diamonds");

    leave(h, player);
    h.method_36036();
  }

  private static void autoclaim(class_4516 h) {
    Builder b = new Builder();
    Quest q = b.quest("gt_auto");
    b.check(q, "gt_auto_t");
    ItemReward reward = b.itemReward(q, "gt_auto_r", class_1802.field_8687, 2);
    // With autoclaim enabled the reward is given during the submit itself.
    reward.autoclaim = AutoclaimMode.ENABLED;
    class_3222 player = b.install(h);

    // No claim call is made before counting, so the 2 items must come from the submit alone.
    engine(h).engine().submit(player, "gt_auto_t");
    h.method_46226(count(player, class_1802.field_8687) == 2, "auto-claimed on completion");
    // The reward is already claimed, so a manual claim returns false.
    h.method_49994(engine(h).engine().claim(player, "gt_auto_r", -1), "already claimed");
    leave(h, player);
    h.method_36036();
  }

  /**
   * A party member shares the leader's progress; the team reward is claimed
   * once for the whole party, personal rewards once per member.
   */
  private static void teamRewards(class_4516 h) {
    Builder b = new Builder();
    Quest q = b.quest("gt_team");
    b.check(q, "gt_team_t");
    ItemReward shared = b.itemReward(q, "gt_team_shared", class_1802.field_8477, 1);
    shared.teamReward = Tristate.TRUE;
    b.itemReward(q, "gt_team_personal", class_1802.field_8687, 1);
    class_3222 p1 = b.install(h);
    // The second player is created without install(), so it is not moved.
    class_3222 p2 = h.method_51891();

    ServerQuests sq = engine(h);
    try {
      // The party name includes the first six characters of p1's UUID string.
      Team party = sq.teams().createParty(p1.method_5667(), "P1",
          "GT Party " + p1.method_5667().toString().substring(0, 6));
      sq.teams().forceJoin(party, p2.method_5667(), "P2");
      h.method_46226(sq.teamOf(p2) == party, "p2 is in the party");
    } catch (TeamException e) {
      throw new AssertionError(e.getMessage());
    }

    // Only p1 submits; p2 sees the completion through the shared team progress.
    sq.engine().submit(p1, "gt_team_t");
    h.method_46226(completed(p2, "gt_team"), "p2 shares the party's progress");

    // The team reward is claimed once for the whole party, so p2's claim after p1's returns false,
    // while personal rewards can be claimed by each member in either order.
    h.method_46226(sq.engine().claim(p1, "gt_team_shared", -1), "p1 claims the team reward");
    h.method_49994(sq.engine().claim(p2, "gt_team_shared", -1), "the team reward is gone for p2");
    h.method_46226(sq.engine().claim(p2, "gt_team_personal", -1), "p2 claims their personal reward");
    h.method_46226(sq.engine().claim(p1, "gt_team_personal", -1), "p1 claims their personal reward");

    // One diamond in total for the party, held by p1.
    h.method_46226(count(p1, class_1802.field_8477) == 1 && count(p2, class_1802.field_8477) == 0,
        "one diamond for the team");
    h.method_46226(count(p1, class_1802.field_8687) == 1 && count(p2, class_1802.field_8687) == 1,
        "one emerald each");

    leave(h, p1, p2);
    h.method_36036();
  }

  /** First completion counts 1, the second counts 2, and rewards flow again. */
  private static void repeatable(class_4516 h) {
    Builder b = new Builder();
    Quest q = b.quest("gt_rep");
    // Two repeatable quests: one with a reward, and a bare one with none.
    q.repeatable = true;
    b.check(q, "gt_rep_t");
    b.itemReward(q, "gt_rep_r", class_1802.field_8229, 1);

    // A repeatable quest with nothing to claim still cycles straight away.
    Quest bare = b.quest("gt_rep_bare");
    bare.repeatable = true;
    b.check(bare, "gt_rep_bare_t");

    class_3222 player = b.install(h);
    ServerQuests sq = engine(h);

    sq.engine().submit(player, "gt_rep_t");
    h.method_46226(completed(player, "gt_rep"), "completed");
    // Claiming the only reward resets the quest: the record is no longer complete, timesCompleted
    // is 1 and task progress is back to 0.
    h.method_46226(sq.engine().claim(player, "gt_rep_r", -1), "claimed");

    QuestRecord record = progress(player).record("gt_rep");
    h.method_49994(record.isCompleted(), "reset after claiming");
    h.method_46226(record.timesCompleted == 1, "counted once");
    h.method_46226(progress(player).taskProgress("gt_rep_t") == 0, "task reset");

    // The second cycle completes again, the reward can be claimed again, the count rises to 2 and
    // two items are now held.
    sq.engine().submit(player, "gt_rep_t");
    h.method_46226(sq.engine().claim(player, "gt_rep_r", -1), "claimable again");
    h.method_46226(progress(player).record("gt_rep").timesCompleted == 2, "counted twice");
    h.method_46226(count(player, class_1802.field_8229) == 2, "two loaves");

    // The bare quest has nothing to claim, so each submit completes and resets it; two submits in
    // a row give a count of 2.
    sq.engine().submit(player, "gt_rep_bare_t");
    sq.engine().submit(player, "gt_rep_bare_t");
    h.method_46226(progress(player).record("gt_rep_bare").timesCompleted == 2,
        "no rewards: resets straight away");

    leave(h, player);
    h.method_36036();
  }

  // ---- stages ---------------------------------------------------------------

  /**
   * Claiming a StageReward grants the stage, and the StageTask that asks for
   * that stage completes.
   */
  private static void stageReward(class_4516 h) {
    Builder b = new Builder();
    Quest giver = b.quest("gt_stage_giver");
    b.check(giver, "gt_stage_giver_t");
    StageReward reward = b.reward(giver, "gt_stage_r", new StageReward());
    // The same stage string links the reward and the task below.
    reward.stage = "gt_gate_open";

    Quest needs = b.quest("gt_stage_needs");
    StageTask task = b.task(needs, "gt_stage_needs_t", TaskTypes.STAGE.create());
    task.stage = "gt_gate_open";

    class_3222 player = b.install(h);
    ServerQuests sq = engine(h);

    // Before the claim the team has no stage, so the stage task stays open.
    h.method_49994(completed(player, "gt_stage_needs"), "no stage yet");
    sq.engine().submit(player, "gt_stage_giver_t");
    // Claiming the reward grants the stage to the player's team, and the stage task completes with
    // no further submit.
    h.method_46226(sq.engine().claim(player, "gt_stage_r", -1), "claim the stage reward");
    h.method_46226(sq.teamOf(player).hasStage("gt_gate_open"), "the team has the stage");
    h.method_46226(completed(player, "gt_stage_needs"),
        "the stage task completed");

    leave(h, player);
    h.method_36036();
  }

  // ---- smart item filter ----------------------------------------------------

  /** Only items the task's smart filter accepts advance the task. */
  private static void smartFilter(class_4516 h) {
    Builder b = new Builder();
    Quest q = b.quest("gt_filter");
    ItemTask task = b.task(q, "gt_filter_t", TaskTypes.ITEM.create());

    // The task's item is the smart filter stack carrying the expression, not a plain item.
    class_1799 filter = new class_1799(ModRegistry.SMART_FILTER.get());
    filter.method_57379(ModRegistry.FILTER_COMPONENT.get(), "any(minecraft:apple, minecraft:carrot)");
    task.item = filter;
    task.count = 2;

    class_3222 player = b.install(h);
    // Five of an item the expression does not name plus one apple; only the apple may count, so
    // progress is 1.
    give(player, new class_1799(class_1802.field_8229, 5));
    give(player, new class_1799(class_1802.field_8279));

    h.method_35951(3L, () -> {
      h.method_46226(progress(player).taskProgress("gt_filter_t") == 1,
          "only the apple matches, got " + progress(player).taskProgress("gt_filter_t"));
      // The carrot is the second accepted item, bringing progress to the required 2.
      give(player, new class_1799(class_1802.field_8179));
    });

    h.method_35951(6L, () -> {
      h.method_46226(completed(player, "gt_filter"), "apple + carrot complete the filtered task");
      leave(h, player);
      h.method_36036();
    });
  }

  // ---- vein mining ----------------------------------------------------------

  /**
   * Breaking one log with vein mining on must break every connected log,
   * gather the drops at the first block and count each log for the task.
   */
  private static void veinMining(class_4516 h) {
    Builder b = new Builder();
    Quest q = b.quest("gt_vein");
    BreakBlockTask task = b.task(q, "gt_vein_t", TaskTypes.BREAK_BLOCK.create());
    // Matches the logs tag.
    task.block = new Ref(class_2960.method_60656("logs"), true);
    // Five, the size of the vein below, so every vein-mined log must count.
    task.value = 5;
    class_3222 player = b.install(h);

    // A connected trunk with a branch.
    List<class_2338> vein = List.of(
        new class_2338(3, 2, 3), new class_2338(3, 3, 3), new class_2338(3, 4, 3),
        new class_2338(4, 4, 3), new class_2338(4, 5, 4));
    for (class_2338 pos : vein) {
      h.method_35984(pos, class_2246.field_10431);
    }
    // A separate log that vein mining must leave alone.
    h.method_35984(new class_2338(1, 2, 1), class_2246.field_10431);

    player.method_7336(class_1934.field_9215);
    // Vein mining is turned on just before the single break that should clear all five logs.
    VeinMining.setState(player, true, 0);
    h.method_46226(player.field_13974.method_14266(h.method_36052(vein.getFirst())), "break the first log");
    // Retried each tick until the vein is gone and the drops have been gathered.
    h.method_36018(() -> {
      for (class_2338 pos : vein) {
        h.method_35972(class_2246.field_10124, pos);
      }
      h.method_35972(class_2246.field_10431, new class_2338(1, 2, 1));
      // Every drop must end up right around the first block.
      class_2338 origin = h.method_36052(vein.getFirst());
      // Drops within one block of the first log and within eight blocks must both total 5: the
      // wide box finds no strays, the narrow one shows all were gathered.
      int near = logsIn(h, new class_238(origin).method_1014(1.0));
      int everywhere = logsIn(h, new class_238(origin).method_1014(8.0));
      h.method_46226(everywhere == 5, "5 logs dropped, got " + everywhere);
      h.method_46226(near == 5, "all drops gathered at the first block, " + near + " of 5 there");
      h.method_46226(completed(player, "gt_vein"),
          "every vein-mined log counts for the break task");
      // Switched back off before the player leaves.
      VeinMining.setState(player, false, 0);
      leave(h, player);
    });
  }

  /** Counts the oak log items among the dropped items in a box. */
  private static int logsIn(class_4516 h, class_238 box) {
    // Sums stack sizes of matching item entities, so one entity holding 5 logs counts as 5.
    int n = 0;
    for (class_1542 item : h.method_35943().method_18467(class_1542.class, box)) {
      if (item.method_6983().method_31574(class_1802.field_8583)) n += item.method_6983().method_7947();
    }
    return n;
  }
}
