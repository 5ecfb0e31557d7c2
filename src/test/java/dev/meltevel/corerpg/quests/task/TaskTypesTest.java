/*
 * Builds one quest book in which every task type gets its own single-task quest. The tests then
 * drive the game with StandInGame.run actions and check each task through BookBuilder.progress and
 * done. The book and the game are created once in start, so inventory, position and experience
 * carry over from one test to the next. As the calls show, progress and submit name a task by the
 * id given to single plus "_t", while done takes the plain id.
 */
package dev.meltevel.corerpg.quests.task;

import static dev.meltevel.corerpg.quests.BookBuilder.done;
import static dev.meltevel.corerpg.quests.BookBuilder.progress;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.meltevel.corerpg.quests.BookBuilder;
import dev.meltevel.corerpg.quests.StandInGame;
import dev.meltevel.corerpg.quests.book.Tristate;
import dev.meltevel.corerpg.quests.network.Payloads;
import dev.meltevel.corerpg.quests.task.types.*;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Every task type advances from the player's actions on the stand-in, through the mod's mixins and handlers. */
class TaskTypesTest {

    /**
     * Wraps a default-namespace id in a Ref with its flag false, so "desert" becomes
     * minecraft:desert.
     */
    static Ref ref(String id) {
        return new Ref(Identifier.withDefaultNamespace(id), false);
    }

    @BeforeAll
    static void start() {
        // Runs once for the class. Each single call adds a quest holding one task, and the fields
        // set after create() are that task's settings.
        StandInGame.start(book -> {
            BookBuilder b = new BookBuilder(book);
            b.chapter("tasks");
            ItemTask carried = b.single("item", TaskTypes.ITEM.create());
            carried.item = new ItemStack(Items.IRON_INGOT);
            carried.count = 3;
            ItemTask handIn = b.single("hand_in", TaskTypes.ITEM.create());
            handIn.item = new ItemStack(Items.GOLD_INGOT);
            handIn.count = 5;
            // Consuming items makes this a hand-in: carried gold does not count until the task is
            // submitted, and submitting takes the items.
            handIn.consumeItems = Tristate.TRUE;
            ItemTask crafted = b.single("crafted", TaskTypes.ITEM.create());
            crafted.item = new ItemStack(Items.STICK);
            crafted.count = 4;
            // Given sticks are ignored; only the 4 the test crafts count.
            crafted.onlyFromCrafting = true;
            b.single("check", TaskTypes.CHECKMARK.create());
            // The entity is left as created, and the test shows a zombie counting and a pig not,
            // so two zombie kills finish it.
            b.single("kill", TaskTypes.KILL.create()).value = 2;
            KillTask named = b.single("kill_named", TaskTypes.KILL.create());
            // With no entity type set, only the custom name decides, so the pig named Grumpy
            // completes it.
            named.entity = null;
            named.customName = "Grumpy";
            b.single("adv", TaskTypes.ADVANCEMENT.create()).advancement = Identifier.withDefaultNamespace("story/mine_stone");
            LocationTask loc = b.single("loc", TaskTypes.LOCATION.create());
            loc.x = 20;
            loc.y = -61;
            loc.z = 20;
            // The test's teleport to 21 -60 21 lies inside this 3-wide box that begins at 20 -61
            // 20.
            loc.width = loc.height = loc.depth = 3;
            // Dimension and structure keep their created settings; the test meets them with a
            // nether teleport and a placed plains village.
            b.single("dim", TaskTypes.DIMENSION.create());
            b.single("biome", TaskTypes.BIOME.create()).biome = ref("desert");
            b.single("structure", TaskTypes.STRUCTURE.create());
            b.single("stat", TaskTypes.STAT.create()).value = 3;
            // Paid in levels on submit, as the test shows: 3 levels first, then the 2 still owed.
            b.single("xp", TaskTypes.XP.create()).value = 5;
            XpTask points = b.single("xp_points", TaskTypes.XP.create());
            points.points = true;
            // Points with consume off are polled, so holding 30 points finishes it without a
            // submit.
            points.consume = false;
            points.value = 30;
            ObservationTask obs = b.single("obs_block", TaskTypes.OBSERVATION.create());
            obs.ticks = 10;
            ObservationTask obsEntity = b.single("obs_entity", TaskTypes.OBSERVATION.create());
            obsEntity.target = ObservationTask.Target.ENTITY;
            obsEntity.entity = ref("cow");
            obsEntity.ticks = 10;
            InteractionTask useBlock = b.single("use_block", TaskTypes.INTERACTION.create());
            useBlock.target = ObservationTask.Target.BLOCK;
            useBlock.block = ref("lever");
            InteractionTask useEntity = b.single("use_entity", TaskTypes.INTERACTION.create());
            useEntity.entity = ref("villager");
            // Only an interaction made while holding an emerald counts.
            useEntity.heldFilter = "emerald";
            b.single("stage", TaskTypes.STAGE.create()).stage = "gate";
            CustomTask custom = b.single("custom", TaskTypes.CUSTOM.create());
            custom.key = "boss_dead";
            // Added to by the custom command: 2 and then 1 reach the 3 needed.
            custom.value = 3;
            // The test hands in three water buckets and only two are drained, so 2000 is met by
            // two buckets.
            b.single("fluid", TaskTypes.FLUID.create()).amount = 2000;
            BreakBlockTask breaking = b.single("break", TaskTypes.BREAK_BLOCK.create());
            breaking.block = ref("dirt");
            // Only dirt counts; the stone broken between the two dirt blocks is ignored.
            breaking.value = 2;
            b.single("place", TaskTypes.PLACE_BLOCK.create()).block = ref("oak_planks");
            ItemEventTask craft = b.single("craft", TaskTypes.CRAFT.create());
            craft.item = new ItemStack(Items.TORCH);
            craft.count = 8;
            b.single("consume", TaskTypes.CONSUME.create()).item = new ItemStack(Items.APPLE);
            ItemEventTask fish = b.single("fish", TaskTypes.FISH.create());
            fish.item = new ItemStack(Items.COD);
            fish.count = 2;
            b.single("trade", TaskTypes.TRADE.create()).item = new ItemStack(Items.EMERALD);
            b.single("enchant", TaskTypes.ENCHANT.create()).minLevels = 20;
            b.single("breed", TaskTypes.BREED.create()).entity = ref("cow");
            b.single("tame", TaskTypes.TAME.create()).entity = ref("wolf");
        });
    }

    /**
     * Sends the payload a client uses to submit a task, then runs two ticks before the caller
     * checks the result.
     */
    static void submit(String taskId) {
        BookBuilder.send(new Payloads.SubmitTask(taskId));
        StandInGame.run("tick 2");
    }

    @Test
    void itemTasksCountCarriedHandedInAndCraftedItems() {
        // Carried items count as soon as they are held: 2 of 3, then the third finishes it.
        StandInGame.run("give iron_ingot 2");
        assertEquals(2, progress("item_t"));
        StandInGame.run("give iron_ingot");
        assertTrue(done("item"));

        StandInGame.run("give gold_ingot 3");
        assertEquals(0, progress("hand_in_t"), "a hand-in task does not count what is carried");
        // The first submit takes all 3 carried ingots toward the 5.
        submit("hand_in_t");
        assertEquals(3, progress("hand_in_t"));
        // Now 4 are carried. The second submit takes only the 2 still needed and leaves 2, which
        // the inventory check below confirms.
        StandInGame.run("give gold_ingot 4");
        submit("hand_in_t");
        assertTrue(done("hand_in"));
        assertTrue(StandInGame.run("inv").stream().anyMatch(l -> l.contains("2 minecraft:gold_ingot")), "only the 2 still needed are taken");

        StandInGame.run("give stick 4");
        assertEquals(0, progress("crafted_t"));
        // Only crafted sticks count, so the 4 given above left progress at 0.
        StandInGame.run("craft stick 4");
        assertTrue(done("crafted"));

        // A checkmark completes on submit alone.
        submit("check_t");
        assertTrue(done("check"));
    }

    @Test
    void killTasksMatchTheEntityAndTheCustomName() {
        // The zombie counts and the pig does not, and an unnamed pig does not satisfy the named
        // task.
        StandInGame.run("kill zombie", "kill pig");
        assertEquals(1, progress("kill_t"));
        assertFalse(done("kill_named"));
        // The second zombie brings the kill task to 2, and the pig named Grumpy finishes the
        // name-only task.
        StandInGame.run("kill zombie", "kill pig Grumpy");
        assertTrue(done("kill"));
        assertTrue(done("kill_named"));
    }

    @Test
    void placeTasksCompleteWhereThePlayerIs() {
        StandInGame.run("tp 21 -60 21");
        assertTrue(done("loc"));
        StandInGame.run("biome minecraft:desert");
        assertTrue(done("biome"));
        StandInGame.run("structure minecraft:village_plains ~-4 ~-2 ~-4 ~4 ~4 ~4");
        assertTrue(done("structure"));
        // Moving to the nether completes the dimension task. The final teleport returns the player
        // to the overworld for the other tests that share this game.
        StandInGame.run("tp 0 -60 0 minecraft:the_nether");
        assertTrue(done("dim"));
        StandInGame.run("tp 0.5 -60 0.5 minecraft:overworld");
    }

    @Test
    void statXpAndAdvancementTasks() {
        StandInGame.run("stat minecraft:jump 3", "advancement minecraft:story/mine_stone");
        assertTrue(done("stat"));
        assertTrue(done("adv"));
        // The 30 points finish the polled points task at once. They also make level 3, which the
        // first submit pays in full, leaving level 0.
        StandInGame.run("xp 30");
        assertTrue(done("xp_points"), "points are polled");
        submit("xp_t");
        assertEquals(3, progress("xp_t"), "the 3 levels carried are paid");
        // This adds 4 new levels. The second submit takes the 2 still owed of 5, so xp 0 reports
        // level 2.
        StandInGame.run("xp 4L");
        submit("xp_t");
        assertTrue(done("xp"));
        assertTrue(StandInGame.run("xp 0").stream().anyMatch(l -> l.contains("has level 2")), "only the 2 still owed are taken");
    }

    @Test
    void observationAndInteractionTasks() {
        // The setblock gives an enchanting table to look at, and 12 ticks outlast the 10 the
        // observation needs.
        StandInGame.run("setblock 3 -60 0 enchanting_table", "look 3 -60 0", "tick 12");
        assertTrue(done("obs_block"));
        StandInGame.run("look cow", "tick 12");
        assertTrue(done("obs_entity"));
        StandInGame.run("setblock 0 -60 3 lever", "use 0 -60 3");
        assertTrue(done("use_block"));
        // Holding a stick fails the emerald filter; the same interaction while holding an emerald
        // counts.
        StandInGame.run("hold stick", "interact villager");
        assertFalse(done("use_entity"), "the held filter asks for an emerald");
        StandInGame.run("hold emerald", "interact villager");
        assertTrue(done("use_entity"));
    }

    @Test
    void stageCustomAndFluidTasks() {
        StandInGame.run("/cq stage add @s gate");
        assertTrue(done("stage"));
        StandInGame.run("/cq custom @s boss_dead 2");
        assertEquals(2, progress("custom_t"));
        StandInGame.run("/cq custom @s boss_dead 1");
        assertTrue(done("custom"));
        StandInGame.run("give water_bucket 3");
        submit("fluid_t");
        assertTrue(done("fluid"));
        assertTrue(StandInGame.run("inv").stream().anyMatch(l -> l.contains("1 minecraft:water_bucket")), "only 2 buckets are drained");
    }

    @Test
    void blockAndItemEventTasks() {
        // Of the stone and dirt broken here only the dirt counts, giving progress 1 of 2.
        StandInGame.run("setblock 0 -60 -2 dirt", "setblock 1 -60 -2 stone", "setblock 2 -60 -2 dirt",
                "break 1 -60 -2", "break 0 -60 -2");
        assertEquals(1, progress("break_t"));
        StandInGame.run("break 2 -60 -2", "place -2 -60 -2 oak_planks");
        assertTrue(done("break"));
        assertTrue(done("place"));
        // Torches count and sticks do not, giving 4 of 8; the second torch craft reaches 8.
        StandInGame.run("craft torch 4", "craft stick 4");
        assertEquals(4, progress("craft_t"));
        StandInGame.run("craft torch 4", "eat apple", "fish cod 2", "trade emerald");
        assertTrue(done("craft"));
        assertTrue(done("consume"));
        assertTrue(done("fish"));
        assertTrue(done("trade"));
        // 10 levels are below the minimum of 20; the 30-level enchant below clears it.
        StandInGame.run("enchant iron_sword 10");
        assertFalse(done("enchant"), "below the minimum levels");
        StandInGame.run("enchant iron_sword 30", "breed cow", "tame wolf");
        assertTrue(done("enchant"));
        assertTrue(done("breed"));
        assertTrue(done("tame"));
    }
}
